/*
 * Entry screen for picking a nanny service type. onCreate fills one grid on a background task from
 * the NannyService.xml asset, and a second grid with six fixed summary entries built in code.
 * Tapping a service type opens NannyReserveActivity with its name and occupation type. The search
 * bar opens SearchActivity with the search text's screen position, and the city label opens
 * CityListActivity, whose returned city replaces the label text. itemList and infoList back the
 * two adapters, so they are filled in place and followed by notifyDataSetChanged.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.BriefAdapter;
import cn.com.melvono.hiayi.adapter.NannyTypeAdapter;
import cn.com.melvono.hiayi.citys.CityListActivity;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.vo.Item;
import cn.com.melvono.hiayi.vo.UserInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NannySearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code sent with startActivityForResult and matched again in onActivityResult.
     */
    private final int CODE_SELECT_CITY = 1;

    private TextView cityTextView;
    private TextView searchTextView;
    private GridView mGridView;
    private GridView expandGridView;
    private RelativeLayout searchLayout;


    private List<Item> itemList;
    private NannyTypeAdapter nannyTypeAdapter;

    //扩展列表
    private BriefAdapter briefAdapter;

    //模拟数据
    private List<Item> infoList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nanny_search);
        initView();

        // The grid gets its adapter with an empty list first; ReadConfigAsyncTask adds the parsed
        // items later on the main thread.
        itemList = new ArrayList<Item>();
        nannyTypeAdapter = new NannyTypeAdapter(this,0,itemList);
        mGridView.setAdapter(nannyTypeAdapter);
        new ReadConfigAsyncTask().execute();

        infoList = new ArrayList<Item>();
         briefAdapter = new BriefAdapter(this,0,infoList);
        expandGridView.setAdapter(briefAdapter);
        getBriefInfo();


        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item  = (Item) parent.getItemAtPosition(position);
                // The name goes under data and the occupation type under data2.
                int occupationType = item.getOccupationType();
                Intent intent = new Intent();
                intent.putExtra("data",item.getName());
                intent.putExtra("data2",occupationType);
                intent.setClass(NannySearchActivity.this,NannyReserveActivity.class);
                startActivity(intent);

            }
        });



    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        cityTextView = (TextView) findViewById(R.id.rightTextView);
        cityTextView.setOnClickListener(this);
        searchTextView = (TextView) findViewById(R.id.searchTextView);
        searchTextView.setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.gridView);
        expandGridView = (GridView) findViewById(R.id.expandGridView);
        searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
        searchLayout.setOnClickListener(this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {

    }

    @Override
    public void onError(HiaYiResponse mTResult,String msg) {
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.searchLayout:
                intent.setClass(this,SearchActivity.class);
                // getLocationOnScreen fills [x, y] with the search text's screen position in
                // pixels, which is sent as extras x and y.
                int[] location= new int[2];
                searchTextView.getLocationOnScreen(location);
                intent.putExtra("x",location[0]);
                intent.putExtra("y",location[1]);
                intent.putExtra("data",new UserInfo());
                startActivity(intent);
                // Passing 0 for both animations turns off the default activity transition.
                overridePendingTransition(0,0);
                break;
            case R.id.rightTextView:
                intent.setClass(this,CityListActivity.class);
                // The current label text is passed under data to the city list.
                String city = String.valueOf(cityTextView.getText());
                intent.putExtra("data",city);
                startActivityForResult(intent, CODE_SELECT_CITY);
                break;

            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled pick or null data leaves the label unchanged.
        if(resultCode == RESULT_OK){
          switch (requestCode){
              case CODE_SELECT_CITY:
                  if(data!=null){
                      cityTextView.setText(data.getStringExtra("data"));
                  }
                  break;
              default:
                  break;
          }
        }
    }

    /**
     * Adds six fixed name and content pairs in display order; it runs once from onCreate, since
     * calling it again would append duplicates.
     */
    private void getBriefInfo(){

        Item item = new Item();
        item.setName("专业的服务团队");
        item.setContent("参加职业技术培训");
        infoList.add(item);

        Item item1 = new Item();
        item1.setName("安全和保障");
        item1.setContent("服务团队员工制");
        infoList.add(item1);

        Item item2 = new Item();
        item2.setName("信任和保障");
        item2.setContent("公司直接签订协议");
        infoList.add(item2);

        Item item3 = new Item();
        item3.setName("全国连锁");
        item3.setContent("直营招生和就业门店");
        infoList.add(item3);

        Item item4 = new Item();
        item4.setName("互联网+");
        item4.setContent("互联网家政新模式");
        infoList.add(item4);

        Item item5 = new Item();
        item5.setName("020");
        item5.setContent("线上线下服务");
        infoList.add(item5);

        briefAdapter.notifyDataSetChanged();

    }

    /**
     * onPreExecute shows the loading dialog on the main thread, doInBackground parses the asset
     * off it, and onPostExecute dismisses the dialog and merges the result.
     */
    private class ReadConfigAsyncTask extends AsyncTask<Void, Void, List<Item>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog(getString(R.string.hint_loading));
        }

        @Override
        protected List<Item> doInBackground(Void... params) {
            List<Item> mList = new ArrayList<Item>();
            InputStream in = null;
            try {
                in = getResources().getAssets().open("NannyService.xml");
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(in);
                // Each item element with attributes must carry name, image and type, with a
                // numeric type. If one is missing or invalid, the exception ends the loop, but the
                // items already added are still returned.
                NodeList items = doc.getElementsByTagName("item");
                int count = items.getLength();
                for (int i = 0; i < count; i++) {
                    Node node = items.item(i);
                    if (node.hasAttributes()) {
                        NamedNodeMap nodeMap = node.getAttributes();
                        Item item = new Item();
                        item.setName(nodeMap.getNamedItem("name").getNodeValue());
                        item.setImageUrl(nodeMap.getNamedItem("image").getNodeValue());
                        item.setOccupationType(Integer.valueOf(nodeMap.getNamedItem("type").getNodeValue()));
                        mList.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the stream on both the success and exception paths.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
            return mList;
        }

        @Override
        protected void onPostExecute(List<Item> items) {
            super.onPostExecute(items);
            dismissDialog();
            // An empty result leaves the grid as it is, but the loading dialog has already been
            // dismissed.
            if (items != null && items.size() > 0) {
                itemList.addAll(items);
                nannyTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    public String analyticsName() {
        return getString(R.string.statistics_nanny_search_main);
    }
}

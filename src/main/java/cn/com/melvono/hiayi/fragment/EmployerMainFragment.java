/*
 * Reads the item elements of an XML asset into itemList during onActivityCreated, then hands that
 * list and a cell height derived from the screen width to EmployMainAdapter. The login check
 * relies on the host activity being an EmployerNewMainActivity. The login route goes through
 * startActivityForResult and onActivityResult with REQUEST_CODE_LOGIN, so the search hub opens
 * only after a successful login.
 */
package cn.com.melvono.hiayi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerMainActivity;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.NannyReserveActivity;
import cn.com.melvono.hiayi.activity.NewLoginActivity;
import cn.com.melvono.hiayi.adapter.EmployMainAdapter;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Item;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * 雇主首页: the service types of the bundled NannyService.xml in a two-column grid. A tap books
 * that type in NannyReserveActivity ("data" name, "data2" occupation type). The title's right entry
 * opens the city search hub EmployerMainActivity, after a login when logged out.
 */
public class EmployerMainFragment extends Fragment {

    //请求码
    private final int REQUEST_CODE_LOGIN = 1;

    /**
     * Filled by readServiceTypes and shared with the adapter, which reads it in place.
     */
    private List<Item> itemList = new ArrayList<Item>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_employer_main, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the adapter is created, since the adapter gets this list with no later
        // notify.
        readServiceTypes();
        GridView gridView = (GridView) getView().findViewById(R.id.gridView);
        // Multiplying before dividing keeps integer precision: a 1080-pixel-wide screen gives 1080
        // * 309 / 1000 = 333.
        int height = CommonUtils.getScreenWidth(getActivity()) * 309 / 1000;
        gridView.setAdapter(new EmployMainAdapter(getActivity(), 0, itemList, height));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the Item from itemList for the tapped cell.
                Item item = (Item) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), NannyReserveActivity.class);
                intent.putExtra("data", item.getName());
                intent.putExtra("data2", item.getOccupationType());
                startActivity(intent);
            }
        });
        getView().findViewById(R.id.rightTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if any other activity hosts this fragment.
                if (((EmployerNewMainActivity) getActivity()).getLoginState()) {
                    startActivity(new Intent(getActivity(), EmployerMainActivity.class));
                } else {
                    // The result comes back to this fragment's onActivityResult because the
                    // fragment itself starts the request.
                    startActivityForResult(new Intent(getActivity(), NewLoginActivity.class), REQUEST_CODE_LOGIN);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login or any other request code opens nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_LOGIN) {
            startActivity(new Intent(getActivity(), EmployerMainActivity.class));
        }
    }

    private void readServiceTypes() {
        // Cleared first so a second call, such as after the activity is recreated, does not
        // duplicate the items.
        itemList.clear();
        try {
            // Any failure below, including a missing attribute or a non-numeric type, jumps to the
            // catch and keeps the items added so far.
            InputStream in = getResources().getAssets().open("NannyService.xml");
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("item");
            in.close();
            for (int i = 0; i < items.getLength(); i++) {
                NamedNodeMap nodeMap = items.item(i).getAttributes();
                Item item = new Item();
                item.setName(nodeMap.getNamedItem("name").getNodeValue());
                // getIdentifier yields 0 when no drawable has that name.
                item.setImageId(CommonUtils.getImageIdByName(getActivity(), nodeMap.getNamedItem("image").getNodeValue()));
                item.setOccupationType(Integer.valueOf(nodeMap.getNamedItem("type").getNodeValue()));
                itemList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

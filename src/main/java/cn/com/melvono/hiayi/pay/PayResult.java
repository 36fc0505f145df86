/*
 * Pulls the resultStatus value out of the raw string that PayTask returns.
 */
package cn.com.melvono.hiayi.pay;

/**
 * 支付宝支付结果，如 resultStatus={9000};memo={};result={...}
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        for (String param : rawResult.split(";")) {
            if (param.startsWith("resultStatus=")) {
                // Takes the text between the first { and the last }, so resultStatus={9000} gives
                // 9000. The value stays null when no piece starts with resultStatus=.
                resultStatus = param.substring(param.indexOf('{') + 1, param.lastIndexOf('}'));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}

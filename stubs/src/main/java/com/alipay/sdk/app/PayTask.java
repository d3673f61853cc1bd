package com.alipay.sdk.app;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's app payment (its library is not served here), the one call the app
 * makes: payV2 hands an app order string to Alipay and answers its result. No Alipay app exists
 * here and nobody pays: a well-formed order string of alipay.trade.app.pay with an out_trade_no
 * in its biz_content is left unpaid as the user leaving the cashier (resultStatus 6001), anything
 * else is refused as a bad order (resultStatus 4000). It never answers paid (9000).
 */
public final class PayTask {
    public PayTask(Object activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : (orderInfo == null ? "" : orderInfo).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        boolean wellFormed = "alipay.trade.app.pay".equals(fields.get("method")) && fields.containsKey("sign")
                && fields.getOrDefault("biz_content", "").matches("(?s).*\"out_trade_no\"\\s*:\\s*\"[^\"]+\".*");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", wellFormed ? "6001" : "4000");
        result.put("memo", wellFormed ? "用户中途取消" : "订单参数错误");
        result.put("result", "");
        return result;
    }
}

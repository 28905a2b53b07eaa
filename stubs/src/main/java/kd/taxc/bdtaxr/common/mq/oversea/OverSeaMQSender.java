// Stand-in for the base tax module's overseas-declaration message sender: records the messages instead of queueing them.
package kd.taxc.bdtaxr.common.mq.oversea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class OverSeaMQSender {
    private static final List<Map<String, Object>> SENT = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    /** Declaration event for drafts: keys type="declare", draftIds, modelId, event, entityName. */
    public static void sendMQ(List<Long> draftIds, Long modelId, String event, String entityName) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", "declare");
        m.put("draftIds", new ArrayList<>(draftIds));
        m.put("modelId", modelId);
        m.put("event", event);
        m.put("entityName", entityName);
        SENT.add(m);
    }

    /** Pay/refund-bill event: keys type="payrefund", billIds, event. */
    public static void sendMQForPayRefund(List<DynamicObject> payRefundBills, String event) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject bill : payRefundBills) {
            ids.add(bill.getPkValue());
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", "payrefund");
        m.put("billIds", ids);
        m.put("event", event);
        SENT.add(m);
    }

    /** Every message sent so far, in order (live list; the host may print or clear it). */
    public static List<Map<String, Object>> getSentMessages() {
        return SENT;
    }
}

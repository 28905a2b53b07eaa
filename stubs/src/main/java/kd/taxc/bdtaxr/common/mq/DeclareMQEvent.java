// Stand-in for the base tax module's declaration message events: only the members this project calls.
package kd.taxc.bdtaxr.common.mq;

public enum DeclareMQEvent {
    SAVE, DELETE, PAYREFUND, UNPAYREFUND
}

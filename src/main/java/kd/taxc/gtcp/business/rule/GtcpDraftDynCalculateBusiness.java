/*
 * Registers one engine, a new GtcpDraftDynEngineBusiness, with the inherited calculation service;
 * the list is rebuilt on every call, so each registration yields a fresh engine instance.
 */
package kd.taxc.gtcp.business.rule;

import java.util.ArrayList;
import java.util.List;

import kd.taxc.bdtaxr.business.rule.RuleEngineService;
import kd.taxc.bdtaxr.business.rule.impl.AbstractRuleCalculateService;

/**
 * 外管--动态属性---申报缓存计算服务类
 */
public class GtcpDraftDynCalculateBusiness extends AbstractRuleCalculateService{
    @Override
    protected List<RuleEngineService> registerRuleEngineService() {
        List<RuleEngineService> list = new ArrayList<>();
        list.add(new GtcpDraftDynEngineBusiness());
        return list;
    }


}

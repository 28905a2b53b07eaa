/*
 * Adds a save-time validator for imported share factor rows. It runs only when the import type is
 * new, override or overridenew, and otherwise checks nothing. It fetches org-to-jurisdiction data
 * once, then sets each row's datasource to "1". A row gets a fatal error if its org number has no
 * entry, if its jurisdiction group name matches the Federation group, or if the org's list lacks
 * the row's jurisdiction number.
 */
package kd.taxc.gtcp.opplugin.sharefactor;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.sharefactor.UsaShareFactorBusiness;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupColumnEnum;

public class UsaShareFactorSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                Map<String, String> varMap = getOption().getVariables();
                // Only validate when the save is triggered by an import
                if (varMap.containsKey("importtype")
                        && (StringUtil.equalsIgnoreCase(varMap.get("importtype"), "new")
                        || StringUtil.equalsIgnoreCase(varMap.get("importtype"), "override")
                        || StringUtil.equalsIgnoreCase(varMap.get("importtype"), "overridenew"))) {
                    // Loaded once per validation run rather than per row, keyed by org number with
                    // each org's jurisdiction numbers as the value.
                    Map<String, List<String>> taxOrgAreaMap = UsaShareFactorBusiness.getOrgTaxAreaGroupUSA("gtcp", "gtcp_usasharefactor", "47156aff000000ac");
                    for (ExtendedDataEntity dataEntity : this.dataEntities) {
                        DynamicObject mainObject = dataEntity.getDataEntity();
                        // Set before any check, so rows that fail validation still carry
                        // datasource "1".
                        dataEntity.setValue("datasource", "1");
                        String orgNumber = mainObject.getString("org.number");
                        if (!taxOrgAreaMap.containsKey(orgNumber)) {
                            this.addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString(" %1$s未维护符合要求的税务组织信息/纳税主体信息。", "UsaShareFactorSaveOp_0", "taxc-gtcp", new Object[0]), orgNumber));
                            // Each failed check skips the rest, so a row gets at most one error
                            // message.
                            continue;
                        }
                        // The name comparison ignores case, so "FEDERAL" and "federal" are both
                        // rejected.
                        if (UsaTaxAreaGroupColumnEnum.Federation.getTaxAreaGroupName().equalsIgnoreCase(mainObject.getString("taxareagroup.name"))) {
                            this.addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString(" %1$s维护的税收辖区%2$s不满足条件，请修改。", "UsaShareFactorSaveOp_1", "taxc-gtcp", new Object[0]), orgNumber, mainObject.getString("taxareagroup.number")));
                            continue;
                        }
                        if (!taxOrgAreaMap.get(orgNumber).contains(mainObject.getString("taxareagroup.number"))) {
                            this.addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString(" %1$s未维护税收辖区是%2$s的税务组织信息。", "UsaShareFactorSaveOp_2", "taxc-gtcp", new Object[0]), orgNumber, mainObject.getString("taxareagroup.number")));
                        }
                    }
                }
            }
        });
    }
}

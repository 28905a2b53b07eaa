/*
 * Checks fetch items on save. onAddValidators loads the permitted tax org ids for gtcp_fetchitem
 * once, then registers a validator that walks every entity being saved. For each item it checks
 * the following: the creating org must be in that id list, a child's tax system, tax jurisdiction
 * group and tax category must equal its parent's, and the tax category must belong to the tax
 * system in bd_taxcategory. Errors are added per entity and no check stops the others, so one item
 * can collect several messages.
 */
package kd.taxc.gtcp.opplugin.fetchitem;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.gtcp.business.taxorg.GtcpCombineBusiness;

/**
 * 抽数项目数据保存Op
 */
public class FetchItemSaveOp extends AbstractOperationServicePlugIn{

	@Override
    public void onAddValidators(AddValidatorsEventArgs e) {
		// Loaded before the validator runs and captured by it, so all entities in the batch share
		// one org list.
		List<Long> allTaxOrgs = GtcpCombineBusiness.getAllTaxOrgs("gtcp_fetchitem");
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // 取数项目保存校验
                for (final ExtendedDataEntity dataEntity : dataEntities) {
                    final DynamicObject fetchItem = dataEntity.getDataEntity();
                    final DynamicObject taxationsys = fetchItem.getDynamicObject("taxationsys");
                    // A missing reference becomes the string "0", which makes the parent
                    // comparisons below work on strings. For example, a child and parent both
                    // without a tax category give "0" and "0", which match.
                    String taxId = fetchItem.getDynamicObject("taxationsys") == null ? "0": fetchItem.getDynamicObject("taxationsys").getString("id");
                    String taxareagroupId = fetchItem.getDynamicObject("taxareagroup") == null ? "0": fetchItem.getDynamicObject("taxareagroup").getString("id");
                    String taxcategoryId = fetchItem.getDynamicObject("taxcategory") == null ? "0": fetchItem.getDynamicObject("taxcategory").getString("id");
                    String biztypeId = fetchItem.getDynamicObject("biztype") == null ? "0": fetchItem.getDynamicObject("biztype").getString("id");
                    // The createorg value may arrive as a bare id or as a loaded object, and both
                    // forms are read. Any other type leaves createOrg at 0, which then has to be
                    // in the org list to pass.
                    if(fetchItem.get("createorg")!=null){
                    	long createOrg=0;
                    	if(fetchItem.get("createorg") instanceof Long) {
                    		createOrg=fetchItem.getLong("createorg");		                    
                    	} else if(fetchItem.get("createorg") instanceof DynamicObject) {
                    		createOrg=fetchItem.getLong("createorg.id");	
                    	}
                    	if(!allTaxOrgs.contains(createOrg)) {
                    		final String postErrorMsg = ResManager.loadKDString("该组织不满足校验，无法操作数据，请检查。", "FetchItemSaveOp_0", "taxc-gtcp", new Object[0]);
                            addErrorMessage(dataEntity, postErrorMsg);
                    	}
                    }
                    //取数项目
                    DynamicObject parent = fetchItem.getDynamicObject("parent");
                    // The parent values default to "0" in the same way, so an empty field on
                    // either side is compared as "0".
                    DynamicObject parentTaxations = parent == null ? null : parent.getDynamicObject("taxationsys");
                    DynamicObject parentBiztypes = parent == null ? null : parent.getDynamicObject("biztype");
                    DynamicObject parentTaxareagroups = parent == null ? null : parent.getDynamicObject("taxareagroup");
                    DynamicObject parentTaxcategorys = parent == null ? null : parent.getDynamicObject("taxcategory");
                    String parentTaxationsys = parentTaxations == null ? "0" : parentTaxations.getString("id");
                    String parentTaxareagroupId = parentTaxareagroups == null ? "0" : parentTaxareagroups.getString("id");
                    String parentTaxcategoryId = parentTaxcategorys == null ? "0" : parentTaxcategorys.getString("id");
                    String parentBiztypeId = parentBiztypes == null ? "0" : parentBiztypes.getString("id");
                    // Items without a parent skip all parent-matching checks; the tax category
                    // lookup below still runs for them.
                    if(parent!=null) {
	                  //取数项目的税收制度与其上级一致
	                    if (!taxId.equals(parentTaxationsys)) {
	                        final String postErrorMsg = ResManager.loadKDString("当前取数项目税收制度与上级不一致，请先修改上级。", "FetchItemSaveOp_1", "taxc-gtcp", new Object[0]);
	                        addErrorMessage(dataEntity, postErrorMsg);
	                    }
	
	                  //取数项目的税收辖区与其上级一致
	                    if (!taxareagroupId.equals(parentTaxareagroupId)) {
	                        final String postErrorMsg = ResManager.loadKDString("当前取数项目税收辖区与上级不一致，请先修改上级。", "FetchItemSaveOp_2", "taxc-gtcp", new Object[0]);
	                        addErrorMessage(dataEntity, postErrorMsg);
	                    }
	                    //取数项目的税种与其上级一致
	                    if (!taxcategoryId.equals(parentTaxcategoryId)) {
	                        final String postErrorMsg = ResManager.loadKDString("当前取数项目税种与上级不一致，请先修改上级。", "FetchItemSaveOp_3", "taxc-gtcp", new Object[0]);
	                        addErrorMessage(dataEntity, postErrorMsg);
	                    }
                    }

                    //校验税种和制度是否为基础资料相对应的
                    QFilter qFilter = new QFilter("taxationsysid", "=", Long.parseLong(taxId)).and("id", "=", Long.parseLong(taxcategoryId));
                    // The check passes only when a bd_taxcategory row has this id and also points
                    // to this tax system.
                    boolean b = QueryServiceHelper.exists("bd_taxcategory", new QFilter[]{qFilter});
                    if (!b) {
                        final String postErrorMsg = ResManager.loadKDString("当前税种与税收制度不匹配。", "FetchItemSaveOp_4", "taxc-gtcp", new Object[0]);
                        addErrorMessage(dataEntity, postErrorMsg);
                    }

                }
            }
        });
	}

}

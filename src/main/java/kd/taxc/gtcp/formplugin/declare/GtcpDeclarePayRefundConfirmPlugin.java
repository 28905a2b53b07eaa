/*
 * Runs a confirmation dialog for paying or refunding declared tax, where the pay/refund date
 * cannot be earlier than the declare date passed in. On creation, a tax-type strategy looks at the
 * caller's tax system, tax type and area group to decide whether the record is special. If so, it
 * stores the string "true" under "specialData" in the page cache and hides the remark. Changing
 * the status later shows or hides the date and remark, and reads that cached flag so a special
 * record keeps its remark hidden. Before the operation runs, the caller's ids, the entered values
 * and the flag are forwarded as option variables. The parent receives "success" or the failure
 * message.
 */
package kd.taxc.gtcp.formplugin.declare;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.taxpayrefund.strategy.AbstractGtcpTaxPayRefundStrategy;
import kd.taxc.gtcp.business.taxpayrefund.strategy.GtcpTaxPayRefundStrategyFactory;

import org.apache.commons.lang3.ObjectUtils;

public class GtcpDeclarePayRefundConfirmPlugin extends AbstractFormPlugin {
    private static final String BTNOK = "btnok";
    private static final String REMARK = "remark";

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(new String[]{BTNOK});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // If no custom parameters are present, the minimum date and the special-record check are
        // both skipped.
        if (null!=customParams){
            Date declaredate= null==customParams.get("declaredate")?null: DateUtils.stringToDate2((String) customParams.get("declaredate"));
            DateEdit dateRangeEdit = (DateEdit) this.getView().getControl("payrefunddate");
            dateRangeEdit.setMinDate(declaredate);

            Object taxationsys = customParams.get("taxsystem");//征收系统
            Object taxcategory = customParams.get("taxtype");//税种
            Object taxareagroup=customParams.get("taxareagroup");//所属地区
            // The check needs both the tax system and the tax type. The area group may be absent,
            // and it is then passed as a null Long.
            if (ObjectUtils.isNotEmpty(taxationsys) && ObjectUtils.isNotEmpty(taxcategory)) {
                // The strategy is found from the ".number" parameters. The check itself uses the
                // plain id-valued parameters, which are cast to Long.
                AbstractGtcpTaxPayRefundStrategy strategyEnumByType = GtcpTaxPayRefundStrategyFactory.getGtcpTaxPayRefundStrategyEnumByType((String) customParams.get("taxsystem.number"),(String) customParams.get("taxtype.number"));
                if (ObjectUtils.isNotEmpty(strategyEnumByType)&& strategyEnumByType.checkNoCommonTaxtype((Long)taxationsys,(Long)taxcategory,(Long)taxareagroup,"1",null)) {
                    // The flag stays in the page cache so later events on the same page can see
                    // it. If the key is absent, the record is not special.
                    getPageCache().put("specialData","true");
                    this.getView().setVisible(false, REMARK);
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        FormOperate formOperate = (FormOperate) args.getSource();
        formOperate.getOption().setVariableValue("id",(String)customParams.get("id"));
        formOperate.getOption().setVariableValue("templatetype",(String)customParams.get("templatetype"));
        formOperate.getOption().setVariableValue("payrefunddate",DateUtils.formatHMS(getModel().getDataEntity().getDate("payrefunddate")));
        formOperate.getOption().setVariableValue("payrefundstatus",getModel().getDataEntity().getString("payrefundstatus"));
        formOperate.getOption().setVariableValue("remark",getModel().getDataEntity().getString("remark"));
        // When the record was not flagged, the cache has no entry and this forwards null.
        formOperate.getOption().setVariableValue("specialData",getPageCache().get("specialData"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if(afterDoOperationEventArgs.getOperationResult().isSuccess()){
            this.getView().returnDataToParent("success");
        }else{
            // On failure, the parent receives the operation's message text instead of "success".
            this.getView().returnDataToParent(afterDoOperationEventArgs.getOperationResult().getMessage());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change entry is checked. An empty new value leaves the current visibility
        // as it is.
        if ((("payrefundstatus".equalsIgnoreCase(name)) && ObjectUtils.isNotEmpty(changeData[0])) && ObjectUtils.isNotEmpty(changeData[0].getNewValue())) {
            // 申请缴退库时显示缴退库日期，否则隐藏日期和备注
            if("payrefund".equals(changeData[0].getNewValue())){
                // Even for "payrefund", a flagged record keeps the remark hidden, matching how it
                // was hidden at creation.
                if (StringUtil.equalsIgnoreCase(getPageCache().get("specialData"),"true")){
                    this.getView().setVisible(false, REMARK);
                }else{
                    this.getView().setVisible(true, REMARK);
                }
                this.getView().setVisible(true, "payrefunddate");
            }else{
                // Any other non-empty status hides both the date and the remark.
                this.getView().setVisible(false, "payrefunddate");
                this.getView().setVisible(false, REMARK);
            }
        }
    }
}

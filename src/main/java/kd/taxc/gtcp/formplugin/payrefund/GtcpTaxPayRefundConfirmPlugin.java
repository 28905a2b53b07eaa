/*
 * Confirms how a tax bill's pay or refund was settled. When the dialog is created, it reads custom
 * parameters from the opening view and sets the earliest date that can be picked. It then either
 * hides the status field or narrows its options to two, based on the tax type. Changing the status
 * shows or hides the date and makes it required or optional. After an operation, it loads the bill
 * by the "id" parameter, copies the form values onto it and runs "payrefundsave". The page cache
 * entry "isNoUsa" carries the hidden-status decision from creation through to the save.
 */
package kd.taxc.gtcp.formplugin.payrefund;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.taxpayrefund.GtcpTaxPayRefundBussiness;
import kd.taxc.gtcp.business.taxpayrefund.strategy.AbstractGtcpTaxPayRefundStrategy;
import kd.taxc.gtcp.business.taxpayrefund.strategy.GtcpTaxPayRefundStrategyFactory;

import org.apache.commons.lang3.ObjectUtils;

public class GtcpTaxPayRefundConfirmPlugin extends AbstractFormPlugin {

    private static final String PAY_REFUND_STATUS = "payrefundstatus";
    private static final String PAY_REFUND_DATE = "payrefunddate";
    private static final String NO_PAY = "nopay";
    /**
     * These two status values hide the date field and make it optional in propertyChanged.
     */
    private static final String NO_NEED_PAY = "noneedpay";
    private static final String NO_NEED_REFUND = "noneedrefund";
    private static final String PAY = "pay";
    private static final String REFUND = "refund";
    private static final String NO_REFUND = "norefund";

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        if (ObjectUtils.isNotEmpty(customParams)) {
            Object taxationsys = customParams.get("taxationsys");
            Object taxcategory = customParams.get("taxcategory");
            Object taxestype = customParams.get("taxestype");
            String datasouce = (String) customParams.get("datasouce");
            // Both dates are parsed from strings and stay null when the parameter is absent, so
            // the minimum date may end up null.
            Date declaredate = customParams.get("declaredate") == null ? null : DateUtils.stringToDate2((String) customParams.get("declaredate"));
            Date skssqz = customParams.get("skssqz") == null ? null : DateUtils.stringToDate2((String) customParams.get("skssqz"));
            DateEdit dateRangeEdit = getView().getControl(PAY_REFUND_DATE);
            // When datasouce is "1", the declaration date is the lower bound. Any other value,
            // including an absent one, uses skssqz instead.
            if (ObjectUtils.isNotEmpty(datasouce) && StringUtil.equalsIgnoreCase("1", datasouce)) {
                dateRangeEdit.setMinDate(declaredate);
            } else {
                dateRangeEdit.setMinDate(skssqz);
            }
            // Returning here keeps the minimum date already set, but leaves the status field
            // visible with all of its metadata options.
            if (ObjectUtils.isEmpty(taxationsys) || ObjectUtils.isEmpty(taxcategory)
                    || ObjectUtils.isEmpty(datasouce) || ObjectUtils.isEmpty(taxestype)) {
                return;
            }
            // Without a matching strategy the status field is hidden and the status is derived from the tax type on save
            AbstractGtcpTaxPayRefundStrategy strategyEnumByType = GtcpTaxPayRefundStrategyFactory.getGtcpTaxPayRefundStrategyEnumByType((String) customParams.get("taxationsys.number"), (String) customParams.get("taxcategory.number"));
            if (ObjectUtils.isEmpty(strategyEnumByType) || !strategyEnumByType.checkNoCommonTaxtype(customParams)) {
                getView().setVisible(false, PAY_REFUND_STATUS);
                ((ComboEdit) getControl(PAY_REFUND_STATUS)).setMustInput(false);
                // Read back in afterDoOperation, where it makes the saved status follow the tax
                // type instead of the hidden field.
                getView().getPageCache().put("isNoUsa", "true");
            } else {
                setDefaultPayrefundstatus(taxestype.toString());
            }

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first entry of the change set is examined, and clearing the value changes
        // nothing.
        if(PAY_REFUND_STATUS.equalsIgnoreCase(name) && ObjectUtils.isNotEmpty(changeData[0]) && ObjectUtils.isNotEmpty(changeData[0].getNewValue())){
            if (NO_NEED_PAY.equals(changeData[0].getNewValue()) || NO_NEED_REFUND.equals(changeData[0].getNewValue())) {
                getView().setVisible(false, PAY_REFUND_DATE);
                ((DateEdit) getControl(PAY_REFUND_DATE)).setMustInput(false);
            }else {
                getView().setVisible(true, PAY_REFUND_DATE);
                ((DateEdit) getControl(PAY_REFUND_DATE)).setMustInput(true);
            }
        }
    }

    /**
     * This runs after any operation on the form, not just one named operation. With no "id"
     * parameter it does nothing and shows no message.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Date payrefunddate = getModel().getDataEntity().getDate(PAY_REFUND_DATE);
        if (ObjectUtils.isNotEmpty(customParams.get("id"))) {
            Object taxestype = customParams.get("taxestype");
            // The "id" parameter must hold a Long, or this cast fails.
            DynamicObject dynamicObject = GtcpTaxPayRefundBussiness.queryTaxPayRefundById((Long) customParams.get("id"));
            if (ObjectUtils.isNotEmpty(dynamicObject)) {
                dynamicObject.set(PAY_REFUND_DATE, payrefunddate);
                dynamicObject.set("remark",getModel().getDataEntity().getString("remark"));

                // The form status is copied first. In the hidden-status case it is overwritten
                // below, but only for the tax types "pay" and "refund"; any other type keeps the
                // copied value.
                dynamicObject.set("payrefstatus",getModel().getDataEntity().getString("payrefundstatus"));
                if(ObjectUtils.isNotEmpty(getView().getPageCache().get("isNoUsa")) && "true".equals(getView().getPageCache().get("isNoUsa"))){
                    if(PAY.equals(taxestype)){
                        dynamicObject.set("payrefstatus",PAY);
                    }
                    if(REFUND.equals(taxestype)){
                        dynamicObject.set("payrefstatus",REFUND);
                    }
                }
                // The loaded bill is saved through the "payrefundsave" operation of
                // "gtcp_taxpay_refund_bill", not through this form's model.
                OperationResult operationResult = OperationServiceHelper.executeOperate("payrefundsave", "gtcp_taxpay_refund_bill", new DynamicObject[]{dynamicObject}, OperateOption.create());
                if (operationResult.isSuccess()) {
                    // The notification goes to the parent view because this view is closed on the
                    // next line.
                    getView().getParentView().showSuccessNotification(ResManager.loadKDString("确认缴/退税成功。", "GtcpTaxPayRefundConfirmPlugin_2", "taxc-gtcp", new Object[0]));
                    getView().close();
                } else {
                    List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
                    // Only the first error or validation message is shown.
                    getView().showErrorNotification(allErrorOrValidateInfo.get(0).getMessage());
                }
            }
        }
    }

    /**
     * Limits the status dropdown to the pair that fits the tax type and preselects the first of
     * that pair.
     */
    private void setDefaultPayrefundstatus(String taxestype) {
        // Only a case-insensitive "pay" selects the pay pair. For example, "PAY" gives "pay" with
        // "noneedpay", while "refund" or any other string gives "refund" with "noneedrefund".
        String value = PAY.equalsIgnoreCase(taxestype) ? PAY : REFUND;

        List<String> comitemList = PAY.equalsIgnoreCase(taxestype) ? Arrays.asList(PAY, NO_NEED_PAY) : Arrays.asList(REFUND, NO_NEED_REFUND);
        // The options are built from the field's metadata, so captions come from there and the
        // order follows the metadata, not comitemList.
        List<ValueMapItem> comboItems = ((ComboProp)((ComboEdit)this.getControl("payrefundstatus")).getProperty()).getComboItems();
        Iterator<ValueMapItem> iterator = comboItems.iterator();
        List<ComboItem> items = new ArrayList<>(4);
        while (iterator.hasNext()) {
            ValueMapItem next = iterator.next();
            if (comitemList.contains(next.getValue())) {
                ComboItem comboItem = new ComboItem();
                comboItem.setValue(next.getValue());
                comboItem.setCaption(next.getName());
                comboItem.setItemVisible(true);
                items.add(comboItem);
            }
        }
        ((ComboEdit)this.getControl(PAY_REFUND_STATUS)).setComboItems(items);
        // The value is set after the narrowed items are installed, so the preselected value is
        // among the visible options.
        this.getModel().setValue(PAY_REFUND_STATUS, value);
    }
}

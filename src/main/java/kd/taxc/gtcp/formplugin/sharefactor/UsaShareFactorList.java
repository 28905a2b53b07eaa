/*
 * Prepares the share factor list. preOpenForm loads the permitted organizations and their area
 * groups once and stores them as the form's custom parameters "meetOrg" and "meetOrgArea". The
 * later handlers read those parameters, so they rely on preOpenForm having run first.
 * filterContainerInit turns the maps into combo items for the common filters.
 * filterContainerBeforeF7Select limits the filter lookups, and setFilter limits the listed rows to
 * the same ids. packageData shows the tax period as a single formatted range.
 */
package kd.taxc.gtcp.formplugin.sharefactor;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.gtcp.business.sharefactor.UsaShareFactorBusiness;

import org.apache.commons.lang3.ObjectUtils;

public class UsaShareFactorList extends AbstractListPlugin {

    /**
     * Custom parameter key under which preOpenForm stores the id-to-name map of organizations; the
     * other handlers read it back.
     */
    private static final String PARAM_MEETORG = "meetOrg";
    /**
     * Custom parameter key for the id-to-name map of organization area groups; some reads use the
     * literal "meetOrgArea", so both must stay equal.
     */
    private static final String PARAM_MEETORG_AREA = "meetOrgArea";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // 获取税务组织下的所有组织地区
        Map<String, String> taxOrgAreaMap = UsaShareFactorBusiness.queryOrgTaxAreaGroupMapListUse(e.getFormShowParameter().getAppId(), "gtcp_usasharefactor", "47150e89000000ac");
        // 组织地区存到页面参数Map
        e.getFormShowParameter().setCustomParam(PARAM_MEETORG_AREA, taxOrgAreaMap);


        // 查询并赋值组织
        Map<String, String> permOrgMap = UsaShareFactorBusiness.queryTaxcMainUSAMapListUse(e.getFormShowParameter().getAppId(), "gtcp_usasharefactor", "47150e89000000ac");
        // 组织存到页面参数Map
        e.getFormShowParameter().setCustomParam(PARAM_MEETORG, permOrgMap);

    }


    public void packageData(PackageDataEvent e) {
        DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String key = columnDesc.getKey();
        // Only the "skssqq" column is reformatted. It shows the start and end dates joined by "-",
        // with the end taken from "skssqz" of the same row.
        if ("skssqq".equals(key)) {
            String skssqq = DateUtils.format(data.getDate("skssqq"), new DateUtils().yyyymmddChinese());
            String skssqz = DateUtils.format(data.getDate("skssqz"), new DateUtils().yyyymmddChinese());
            e.setFormatValue(skssqq + "-" + skssqz);
        }

    }


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            // 组织
            if (filterColumn.getFieldName().contains("org")) {
                // 从自定义参数中拿到所有组织 查询并赋值组织
                Map<String, String> permOrgMap = (Map<String, String>) this.getView().getFormShowParameter().getCustomParam(PARAM_MEETORG);
                List<ComboItem> list = ((CommonFilterColumn) filterColumn).getComboItems();
                // Existing items are cleared so that only permitted organizations remain in the
                // dropdown.
                list.clear();
                // 存放默认值变量
                String defaultOrg = null;
                for (Map.Entry<String, String> entry : permOrgMap.entrySet()) {
                    // Records the first key in map order as the fallback default.
                    if (StringUtil.isEmpty(defaultOrg)) {
                        defaultOrg = entry.getKey();
                    }
                    ComboItem comboItem = new ComboItem();
                    comboItem.setId(entry.getKey());
                    comboItem.setCaption(new LocaleString(entry.getValue()));
                    comboItem.setValue(entry.getKey());
                    list.add(comboItem);
                }
                // The default is the current organization if the map has it, else the first key,
                // or null for an empty map. For example, with keys "100","200" and current org 200
                // the default is "200"; with current org 300 it is "100".
                filterColumn.setDefaultValue(ObjectUtils.isNotEmpty(permOrgMap) && permOrgMap.containsKey(String.valueOf(RequestContext.get().getOrgId())) ? String.valueOf(RequestContext.get().getOrgId()) : defaultOrg);
            } else if (filterColumn.getFieldName().contains("taxareagroup")) {
                // 从自定义参数中拿到所有组织组织地区 查询并赋值组织地区
                Map<String, String> taxOrgAreaMap = (Map<String, String>) this.getView().getFormShowParameter().getCustomParam("meetOrgArea");
                // 获取下拉值
                List<ComboItem> list = ((CommonFilterColumn) filterColumn).getComboItems();
                // 清空旧值
                list.clear();
                // 存放默认值变量
                String defaultOrg = null;
                for (Map.Entry<String, String> entry : taxOrgAreaMap.entrySet()) {
                    if (StringUtil.isEmpty(defaultOrg)) {
                        defaultOrg = entry.getKey();
                    }
                    ComboItem comboItem = new ComboItem();
                    comboItem.setId(entry.getKey());
                    comboItem.setCaption(new LocaleString(entry.getValue()));
                    comboItem.setValue(entry.getKey());
                    list.add(comboItem);
                }

            }
        }
    }

    /**
     * 过滤F7筛选前事件
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        if (args.getFieldName().contains("org")) {
            Map<String, String> permOrgMap = (Map<String, String>) this.getView().getFormShowParameter().getCustomParam(PARAM_MEETORG);
            if (ObjectUtils.isNotEmpty(permOrgMap)) {
                // Blank keys are dropped and the rest are parsed to Long, so keys must be numeric
                // strings.
                List<Long> list = permOrgMap.keySet().stream().filter(orgId -> StringUtil.isNotBlank(orgId)).map(row -> Long.valueOf(row)).collect(Collectors.toList());
                QFilter idq = new QFilter("id", "in", list);
                // The filter is added to the event's own list so the lookup shows only permitted
                // organizations.
                args.getQfilters().add(idq);

            }

        } else if (args.getFieldName().contains("taxareagroup")) {
            Map<String, String> taxOrgAreaMap = (Map<String, String>) this.getView().getFormShowParameter().getCustomParam("meetOrgArea");
            // Reads the area map without an emptiness check, unlike the organization branch above.
            List<Long> list = taxOrgAreaMap.keySet().stream().filter(row -> StringUtil.isNotBlank(row)).map(row -> Long.valueOf(row)).collect(Collectors.toList());
            QFilter idq = new QFilter("id", "in", list);
            args.getQfilters().add(idq);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        Map<String, String> permOrgMap = (Map<String, String>) this.getView().getFormShowParameter().getCustomParam(PARAM_MEETORG);
        if (ObjectUtils.isNotEmpty(permOrgMap)) {
            // Rows are limited to the permitted organizations.
            List<Long> orgIdList = permOrgMap.keySet().stream().filter(row -> StringUtil.isNotBlank(row)).map(o -> Long.valueOf(o)).collect(Collectors.toList());
            // 设置查询条件 组织
            e.getQFilters().add(new QFilter("org", "in", orgIdList));
        } else {
            // With no permitted organization, rows must have org -1, which stands in place of an
            // empty "in" list.
            e.getQFilters().add(new QFilter("org", "=", -1L));
        }

        Map<String, String> taxOrgAreaMap = (Map<String, String>) this.getView().getFormShowParameter().getCustomParam("meetOrgArea");
        if (ObjectUtils.isNotEmpty(taxOrgAreaMap)) {
            // The area ids are parsed the same way, and the same -1 rule applies when the map is
            // empty.
            List<Long> areaList = taxOrgAreaMap.keySet().stream().filter(row -> ObjectUtils.isNotEmpty(row)).map(o -> Long.valueOf(o)).collect(Collectors.toList());
            // 设置查询条件 组织地区
            e.getQFilters().add(new QFilter("taxareagroup", "in", areaList));
        } else {
            e.getQFilters().add(new QFilter("taxareagroup", "=", -1L));
        }

    }
}

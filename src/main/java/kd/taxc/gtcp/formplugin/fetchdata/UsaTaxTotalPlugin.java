/*
 * Sums per-area-group amounts for a total cell; query always returns null. A group at index i of
 * the formula map's values counts only when param holds that same string (case ignored) under it,
 * then adds "codePluginParam_<formulaKey>_<i>", rounded HALF_UP to two places, or zero if that
 * value is not a String.
 */
package kd.taxc.gtcp.formplugin.fetchdata;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.plugin.AbstractCodeGetValueBasePlugin;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;
import kd.taxc.gtcp.common.enums.UsaTaxAreaGroupColumnEnum;

import org.apache.commons.lang3.ObjectUtils;

public class UsaTaxTotalPlugin extends AbstractCodeGetValueBasePlugin {
    private static final Log logger = LogFactory.getLog(UsaTaxTotalPlugin.class);

    public String query(Map<String, Object> param) {
        return null;
    }

    public String queryByFormulaVo(Map<String, Object> param, FormulaVo formulaVo) {

        String reportkey = formulaVo.getFormulaKey();
        List<String> keyList = UsaTaxAreaGroupColumnEnum.getformulaMap().keySet().stream().map(row -> UsaTaxAreaGroupColumnEnum.getformulaMap().get(row)).collect(Collectors.toList());
        List<BigDecimal> amountList = new ArrayList<BigDecimal>();
        // The index must match the suffix of the parameter names, so it follows the order in which
        // the formula map's keys are iterated.
        for (int i = 0; i < keyList.size(); i++) {
            String areaGroup = keyList.get(i);
            Object isShow = param.get(areaGroup);
            if (ObjectUtils.isNotEmpty(isShow) && isShow instanceof String && StringUtil.equalsIgnoreCase((String) isShow, areaGroup)) {
                // A String that is not numeric throws here. For example, "1.005" is added as 1.01.
                amountList.add(param.get("codePluginParam_" + reportkey + "_" + i) instanceof String ? new BigDecimal((String) param.get("codePluginParam_" + reportkey + "_" + i)).setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO);
            }
        }
        AtomicReference<BigDecimal> totalAmount = new AtomicReference<>(BigDecimal.ZERO);
        amountList.stream().forEach(amount -> {
            totalAmount.set(totalAmount.get().add(amount));
        });

        return totalAmount.get().toString();
    }
}

/*
 * Delete operation plugin for fetch items whose validator hook is overridden with an empty body.
 */
package kd.taxc.gtcp.opplugin.fetchitem;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * 抽数项目数据删除Op
 */
public class FetchItemDeleteOp extends AbstractOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
	}
}

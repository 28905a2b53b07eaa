/*
 * Handlers take a draft and its candidate provision item numbers, and return the numbers to keep.
 */
package kd.taxc.gtcp.business.provision.handle;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

//用于生成计提单时，对底稿上计提事项进行特殊处理
public interface CreateProvisionService {
    List<String> handleProvisionItems(DynamicObject draftDyn,List<String> provisionItems);
}

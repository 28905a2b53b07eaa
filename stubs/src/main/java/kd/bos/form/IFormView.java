// Stand-in for the host platform's form view API (kd.bos.form): only the members this project calls.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;

/** A form opened in the host; implemented by the host runtime. */
public interface IFormView {

    IDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    <T> T getControl(String key);

    <T> T getService(Class<T> serviceClass);

    IFormView getParentView();

    IFormView getView(String pageId);

    void close();

    void invokeOperation(String operationKey);

    void returnDataToParent(Object returnData);

    void sendFormAction(IFormView view);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes,
                     ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps);

    void showErrorNotification(String msg);

    void showForm(FormShowParameter parameter);

    void showLoading(LocaleString msg, int timeout);

    void showOperationResult(OperationResult result);

    void showSuccessNotification(String msg);

    void showSuccessNotification(String msg, Integer timeout);

    void showTipNotification(String msg);

    void updateView(String key);
}

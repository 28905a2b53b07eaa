// Stand-in for the host platform's search-box listener (kd.bos.form.control.events).
package kd.bos.form.control.events;

import java.util.List;

public interface SearchEnterListener {

    void search(SearchEnterEvent evt);

    List<String> getSearchList(SearchEnterEvent evt);
}

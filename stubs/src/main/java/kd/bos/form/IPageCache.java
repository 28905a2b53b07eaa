// Stand-in for the host platform's page cache API (kd.bos.form): only the members this project calls.
package kd.bos.form;

/** String key/value cache of one open page; implemented by the host runtime. */
public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}

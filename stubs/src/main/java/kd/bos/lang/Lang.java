// Stand-in for the host platform's language enum (kd.bos.lang): only the language this host runs in.
package kd.bos.lang;

public enum Lang {
    zh_CN
}

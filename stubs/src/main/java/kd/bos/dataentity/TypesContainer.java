// Stand-in for the host platform's type container (kd.bos.dataentity): creates an instance of a class by name.
package kd.bos.dataentity;

public class TypesContainer {
    public static Object createInstance(String typeName) {
        try {
            return Class.forName(typeName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + typeName, e);
        }
    }
}

// Host stand-in machinery: a stored reference (target entity and id), resolved when read.
package hostsim;

public final class Ref {
    public final String entity;
    public final long id;

    public Ref(String entity, long id) {
        this.entity = entity;
        this.id = id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}

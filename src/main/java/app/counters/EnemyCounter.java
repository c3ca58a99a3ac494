package app.counters;

public class EnemyCounter {
    /**
     * Same as PlayerCounter: constructed with null, no starting count given.
     */
    public e.a.a.f.a<Integer> value = new e.a.a.f.a<>(null);
}

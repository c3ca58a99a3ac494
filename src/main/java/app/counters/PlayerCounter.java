package app.counters;

public class PlayerCounter {

    /**
     * Created with null as its only argument; no starting count is given here.
     */
    public e.a.a.f.a<Integer> value = new e.a.a.f.a<>(null);
}

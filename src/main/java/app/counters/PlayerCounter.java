package app.counters;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

public class PlayerCounter {

    /**
     * Created empty; no starting count is given here.
     */
    public BehaviorSubject<Integer> value = BehaviorSubject.create();
}

package app.counters;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

public class EnemyCounter {
    /**
     * Same as PlayerCounter: created empty, no starting count given.
     */
    public BehaviorSubject<Integer> value = BehaviorSubject.create();
}

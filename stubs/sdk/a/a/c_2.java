// Stand-in for the obfuscated a.a.c_2 that InviteShareFragment chains: runs an e_2 on the executor given to b() and hands its values to a d_2 on the executor given to a().
package a.a;

import java.util.concurrent.Executor;

public class c_2<T> {

    private final e_2<T> source;
    private Executor workExecutor;
    private Executor resultExecutor;

    private c_2(e_2<T> source) {
        this.source = source;
    }

    public static <T> c_2<T> a(e_2<T> source) {
        return new c_2<>(source);
    }

    public c_2<T> b(Executor executor) {
        workExecutor = executor;
        return this;
    }

    public c_2<T> a(Executor executor) {
        resultExecutor = executor;
        return this;
    }

    /** A failure of the work is printed; the receiver then gets nothing. */
    public void a(final d_2<? super T> receiver) {
        workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.a(new d_2<T>() {
                        @Override
                        public void a(final T value) {
                            resultExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    receiver.a(value);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

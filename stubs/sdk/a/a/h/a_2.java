// Stand-in for the obfuscated a.a.h.a_2 whose a() InviteShareFragment hands to c_2.b(): an executor of background threads.
package a.a.h;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class a_2 {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public static Executor a() {
        return EXECUTOR;
    }
}

// Stand-in for the obfuscated a.a.a.b.a_2 whose a() InviteShareFragment hands to c_2.a(): an executor that runs on the main thread.
package a.a.a.b;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class a_2 {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Executor a() {
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                MAIN.post(command);
            }
        };
    }
}

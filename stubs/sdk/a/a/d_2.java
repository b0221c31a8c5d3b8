// Stand-in for the obfuscated a.a.d_2 that InviteShareFragment uses: takes each value handed to a(T).
package a.a;

public interface d_2<T> {

    void a(T value);
}

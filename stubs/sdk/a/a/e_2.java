// Stand-in for the obfuscated a.a.e_2 that InviteShareFragment subclasses: the work of a c_2 chain, which hands its values to the d_2 it is given.
package a.a;

public interface e_2<T> {

    void a(d_2<T> emitter) throws Exception;
}

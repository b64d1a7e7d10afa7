// A small replacement for the unserved byte-string library (under the names the app's f/w.java
// and f/y.java use): the timeout a source reports. Nothing in the app sets or reads one.
package f;

public class z {
}

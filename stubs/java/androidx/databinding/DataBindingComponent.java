// Stand-in for androidx.databinding:databinding-runtime (no registry serves it): the component
// interface generated bindings take; this app's bindings use no binding adapters, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}

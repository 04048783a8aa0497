// Stand-in for the root mapper that the data binding compiler generates into androidx.databinding
// for an app (no compiler runs here): it merges the app's mapper, com.peldavio.someday's
// DataBinderMapperImpl, and that mapper's dependencies.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.peldavio.someday.DataBinderMapperImpl());
    }
}

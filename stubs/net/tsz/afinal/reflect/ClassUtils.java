// Stand-in for afinal's net.tsz.afinal.reflect.ClassUtils (no registry serves afinal): the table
// name that FinalDb gives a bean class.
package net.tsz.afinal.reflect;

public class ClassUtils {

    /** The bean's full class name with '_' for '.', e.g. com_example_UserBean. */
    public static String getTableName(Class<?> clazz) {
        // Any table annotation on the class is ignored here, unlike afinal, which uses a name set
        // in @Table.
        return clazz.getName().replace('.', '_').replace('$', '_');
    }
}

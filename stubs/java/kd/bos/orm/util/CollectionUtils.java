/* Stand-in for the host platform's class: hands on to commons-collections4. */
package kd.bos.orm.util;

public class CollectionUtils extends kd.bos.util.CollectionUtils {
}

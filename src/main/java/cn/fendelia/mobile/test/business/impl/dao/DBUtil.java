/*
 * Empty class with no fields or methods.
 */
package cn.fendelia.mobile.test.business.impl.dao;

public class DBUtil {
}

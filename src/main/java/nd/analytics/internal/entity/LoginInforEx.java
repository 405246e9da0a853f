/*
 * Empty class: it declares no fields and no methods.
 */
package nd.analytics.internal.entity;

public class LoginInforEx {
}

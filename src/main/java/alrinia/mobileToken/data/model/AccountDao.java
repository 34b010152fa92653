/*
 * Declares the AccountDao class in the model package, which holds no fields and defines no
 * methods.
 */
package alrinia.mobileToken.data.model;

public class AccountDao {

}

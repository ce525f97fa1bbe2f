/*
 * Pairs a role with its selection state and its list of cartable filters, for code that reads and
 * toggles them.
 */
package zalnetia.com.qazvin.Models;

import java.util.ArrayList;

import zalnetia.com.qazvin.Activities.Nav.Cartable.SimpleRoleModel;

public class RoleFilterViewModel {

    private boolean selected = false;
    /**
     * Starts as an empty list, so getCartableFilters is non-null until setCartableFilters stores
     * another reference, which may be null; the list is shared, not copied.
     */
    private ArrayList<CartableFilterModel> cartableFilters = new ArrayList<>();
    /**
     * Whatever role the constructor or setRole receives is kept as is, null included.
     */
    private  SimpleRoleModel role;

    public RoleFilterViewModel(boolean selected, SimpleRoleModel role) {
        this.selected = selected;
        this.role = role;
    }

    public void setCartableFilters(ArrayList<CartableFilterModel> cartableFilters) {
        this.cartableFilters = cartableFilters;
    }

    public ArrayList<CartableFilterModel> getCartableFilters() {
        return cartableFilters;
    }

    public void setRole(SimpleRoleModel role) {
        this.role = role;
    }

    public SimpleRoleModel getRole() {
        return role;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

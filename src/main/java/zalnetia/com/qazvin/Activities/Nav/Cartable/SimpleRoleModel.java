/*
 * Holds a role's id, name, full name and cartable count as plain fields, each with a getter and a
 * setter and no other logic. Nothing checks or converts the values, so an unset count reads as 0
 * and unset strings read as null.
 */
package zalnetia.com.qazvin.Activities.Nav.Cartable;

public class SimpleRoleModel {
    private int CartableCount;
    private String RoleId;
    private String RoleName;

    public void setCartableCount(int cartableCount) {
        CartableCount = cartableCount;
    }

    public void setRoleId(String roleId) {
        RoleId = roleId;
    }

    public void setRoleName(String roleName) {
        RoleName = roleName;
    }

    public int getCartableCount() {
        return CartableCount;
    }

    public String getRoleId() {
        return RoleId;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleFullName(String roleFullName) {
        RoleFullName = roleFullName;
    }

    public String getRoleFullName() {
        return RoleFullName;
    }

    private String RoleFullName;
}

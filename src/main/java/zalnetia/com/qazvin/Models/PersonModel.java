/*
 * Pairs a person id with a name, both strings.
 */
package zalnetia.com.qazvin.Models;

public class PersonModel {
    /**
     * Both start as empty strings, not null, but the setters accept null and the getters then
     * return it.
     */
    private String PersonId = "";
    private String PersonName = "";

    public void setPersonId(String personId) {
        PersonId = personId;
    }

    public void setPersonName(String personName) {
        PersonName = personName;
    }

    public String getPersonId() {
        return PersonId;
    }

    public String getPersonName() {
        return PersonName;
    }
}

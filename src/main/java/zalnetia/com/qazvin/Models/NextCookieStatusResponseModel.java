/*
 * Bundles the data for one candidate next status: a name and two ids, a default description, three
 * lists (causes and two person lists) and a long set of boolean flags for the flow node. Every
 * field is private and reached through a plain getter and setter pair, with no checks or derived
 * values, so the object holds exactly what was last stored. Fields never set keep Java defaults:
 * null for the string and the lists, 0 for the ids, false for every flag.
 */
package zalnetia.com.qazvin.Models;

import java.util.ArrayList;

/**
 * There is no constructor taking values, so each field must be set before its getter returns
 * anything but a default.
 */
public class NextCookieStatusResponseModel {


    /**
     * Plain text; stays null until setFlowNodeDefaultDesc is called.
     */
    private String FlowNodeDefaultDesc;
    /**
     * The three lists are held by reference: the setters store the caller's ArrayList itself and
     * the getters hand that same object back, so adding to a returned list changes this model too.
     */
    private ArrayList<CauseModel> CookieStatusCause;
    /**
     * Executer and Responsible share the PersonModel type, so the two lists are told apart only by
     * which field holds them.
     */
    private ArrayList<PersonModel> Executer;
    private ArrayList<PersonModel> Responsible;

    /**
     * The two ids have no range checks; 0 means either an unset field or a real id of 0, and
     * nothing here tells these apart.
     */
    private int FlowNodeId;
    private int NextCookieStatusId;
    private String CookieStatusName;
    /**
     * Each flag below has a setter named after it and a getter with an is prefix, which doubles
     * the word when the field already starts with Is, as in isFlowNodeIsGift.
     */
    private boolean FlowNodeActionTimeIsMandatory;
    private boolean FlowNodeActionTimeShow;
    private boolean FlowNodeAreaIsMandatory;
    private boolean FlowNodeCanChangeFlow;
    private boolean FlowNodeCauseIsMandatory;
    private boolean FlowNodeCauseShow;
    private boolean FlowNodeDepartmentIsMandatory;
    private boolean FlowNodeDistrictIsMandatory;
    private boolean FlowNodeInformerIsEditable;
    private boolean FlowNodeIsDuplicateCartable;
    private boolean FlowNodeIsGift;
    private boolean FlowNodeIsMapChanged;
    private boolean FlowNodeIsReplyCitizen;
    private boolean FlowNodeIsScore;
    private boolean FlowNodeIsScoreFinal;
    private boolean FlowNodeIsSendCartableToUser;
    private boolean FlowNodeIsSendSMSToUsers;
    private boolean FlowNodeRegionIsMandatory;
    private boolean FlowNodeRequireResponsible;
    /**
     * This flag breaks that pattern: its accessors are setCheckEventRadius and isCheckEventRadius,
     * dropping the Is of the field name, so a bean-style property lookup sees it as
     * checkEventRadius.
     */
    private boolean IsCheckEventRadius;

    public String getFlowNodeDefaultDesc() {
        return FlowNodeDefaultDesc;
    }

    public void setFlowNodeDefaultDesc(String flowNodeDefaultDesc) {
        FlowNodeDefaultDesc = flowNodeDefaultDesc;
    }

    /**
     * Accepts null, after which getCookieStatusCause returns null rather than an empty list, so
     * readers must check before iterating.
     */
    public void setCookieStatusCause(ArrayList<CauseModel> cookieStatusCause) {
        CookieStatusCause = cookieStatusCause;
    }

    public void setExecuter(ArrayList<PersonModel> executer) {
        Executer = executer;
    }

    public void setResponsible(ArrayList<PersonModel> responsible) {
        Responsible = responsible;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public ArrayList<CauseModel> getCookieStatusCause() {
        return CookieStatusCause;
    }

    public ArrayList<PersonModel> getExecuter() {
        return Executer;
    }

    public ArrayList<PersonModel> getResponsible() {
        return Responsible;
    }

    /**
     * These setters return void, unlike the chaining setters of PriorityModel, so calls cannot be
     * chained.
     */
    public void setFlowNodeId(int flowNodeId) {
        FlowNodeId = flowNodeId;
    }

    public void setNextCookieStatusId(int nextCookieStatusId) {
        NextCookieStatusId = nextCookieStatusId;
    }

    public void setCookieStatusName(String cookieStatusName) {
        CookieStatusName = cookieStatusName;
    }

    public void setFlowNodeActionTimeIsMandatory(boolean flowNodeActionTimeIsMandatory) {
        FlowNodeActionTimeIsMandatory = flowNodeActionTimeIsMandatory;
    }

    public void setFlowNodeActionTimeShow(boolean flowNodeActionTimeShow) {
        FlowNodeActionTimeShow = flowNodeActionTimeShow;
    }

    public void setFlowNodeAreaIsMandatory(boolean flowNodeAreaIsMandatory) {
        FlowNodeAreaIsMandatory = flowNodeAreaIsMandatory;
    }

    public void setFlowNodeCanChangeFlow(boolean flowNodeCanChangeFlow) {
        FlowNodeCanChangeFlow = flowNodeCanChangeFlow;
    }

    public void setFlowNodeCauseIsMandatory(boolean flowNodeCauseIsMandatory) {
        FlowNodeCauseIsMandatory = flowNodeCauseIsMandatory;
    }

    public void setFlowNodeCauseShow(boolean flowNodeCauseShow) {
        FlowNodeCauseShow = flowNodeCauseShow;
    }

    public void setFlowNodeDepartmentIsMandatory(boolean flowNodeDepartmentIsMandatory) {
        FlowNodeDepartmentIsMandatory = flowNodeDepartmentIsMandatory;
    }

    public void setFlowNodeDistrictIsMandatory(boolean flowNodeDistrictIsMandatory) {
        FlowNodeDistrictIsMandatory = flowNodeDistrictIsMandatory;
    }

    public void setFlowNodeInformerIsEditable(boolean flowNodeInformerIsEditable) {
        FlowNodeInformerIsEditable = flowNodeInformerIsEditable;
    }

    public void setFlowNodeIsDuplicateCartable(boolean flowNodeIsDuplicateCartable) {
        FlowNodeIsDuplicateCartable = flowNodeIsDuplicateCartable;
    }

    public void setFlowNodeIsGift(boolean flowNodeIsGift) {
        FlowNodeIsGift = flowNodeIsGift;
    }

    public void setFlowNodeIsMapChanged(boolean flowNodeIsMapChanged) {
        FlowNodeIsMapChanged = flowNodeIsMapChanged;
    }

    public void setFlowNodeIsReplyCitizen(boolean flowNodeIsReplyCitizen) {
        FlowNodeIsReplyCitizen = flowNodeIsReplyCitizen;
    }

    public void setFlowNodeIsScore(boolean flowNodeIsScore) {
        FlowNodeIsScore = flowNodeIsScore;
    }

    public void setFlowNodeIsScoreFinal(boolean flowNodeIsScoreFinal) {
        FlowNodeIsScoreFinal = flowNodeIsScoreFinal;
    }

    public void setFlowNodeIsSendCartableToUser(boolean flowNodeIsSendCartableToUser) {
        FlowNodeIsSendCartableToUser = flowNodeIsSendCartableToUser;
    }

    public void setFlowNodeIsSendSMSToUsers(boolean flowNodeIsSendSMSToUsers) {
        FlowNodeIsSendSMSToUsers = flowNodeIsSendSMSToUsers;
    }

    public void setFlowNodeRegionIsMandatory(boolean flowNodeRegionIsMandatory) {
        FlowNodeRegionIsMandatory = flowNodeRegionIsMandatory;
    }

    public void setFlowNodeRequireResponsible(boolean flowNodeRequireResponsible) {
        FlowNodeRequireResponsible = flowNodeRequireResponsible;
    }

    /**
     * Writes IsCheckEventRadius; there is no setIsCheckEventRadius.
     */
    public void setCheckEventRadius(boolean checkEventRadius) {
        IsCheckEventRadius = checkEventRadius;
    }

    public int getFlowNodeId() {
        return FlowNodeId;
    }

    public int getNextCookieStatusId() {
        return NextCookieStatusId;
    }

    public String getCookieStatusName() {
        return CookieStatusName;
    }

    /**
     * Flags are stored independently: a true isFlowNodeActionTimeIsMandatory does not make
     * isFlowNodeActionTimeShow true.
     */
    public boolean isFlowNodeActionTimeIsMandatory() {
        return FlowNodeActionTimeIsMandatory;
    }

    public boolean isFlowNodeActionTimeShow() {
        return FlowNodeActionTimeShow;
    }

    public boolean isFlowNodeAreaIsMandatory() {
        return FlowNodeAreaIsMandatory;
    }

    public boolean isFlowNodeCanChangeFlow() {
        return FlowNodeCanChangeFlow;
    }

    public boolean isFlowNodeCauseIsMandatory() {
        return FlowNodeCauseIsMandatory;
    }

    public boolean isFlowNodeCauseShow() {
        return FlowNodeCauseShow;
    }

    public boolean isFlowNodeDepartmentIsMandatory() {
        return FlowNodeDepartmentIsMandatory;
    }

    public boolean isFlowNodeDistrictIsMandatory() {
        return FlowNodeDistrictIsMandatory;
    }

    public boolean isFlowNodeInformerIsEditable() {
        return FlowNodeInformerIsEditable;
    }

    public boolean isFlowNodeIsDuplicateCartable() {
        return FlowNodeIsDuplicateCartable;
    }

    public boolean isFlowNodeIsGift() {
        return FlowNodeIsGift;
    }

    public boolean isFlowNodeIsMapChanged() {
        return FlowNodeIsMapChanged;
    }

    public boolean isFlowNodeIsReplyCitizen() {
        return FlowNodeIsReplyCitizen;
    }

    public boolean isFlowNodeIsScore() {
        return FlowNodeIsScore;
    }

    public boolean isFlowNodeIsScoreFinal() {
        return FlowNodeIsScoreFinal;
    }

    public boolean isFlowNodeIsSendCartableToUser() {
        return FlowNodeIsSendCartableToUser;
    }

    public boolean isFlowNodeIsSendSMSToUsers() {
        return FlowNodeIsSendSMSToUsers;
    }

    public boolean isFlowNodeRegionIsMandatory() {
        return FlowNodeRegionIsMandatory;
    }

    public boolean isFlowNodeRequireResponsible() {
        return FlowNodeRequireResponsible;
    }

    public boolean isCheckEventRadius() {
        return IsCheckEventRadius;
    }
}

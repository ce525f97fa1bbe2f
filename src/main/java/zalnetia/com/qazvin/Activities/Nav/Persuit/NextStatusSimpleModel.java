/*
 * Serializable holder for one possible next status in a cookie's flow: the status and flow-node
 * ids, the status name, the executer, the cause options, and flags that say which inputs a flow
 * node shows or requires. Fields are public and read directly. Unset fields keep Java defaults:
 * false, 0 or null.
 */
package zalnetia.com.qazvin.Activities.Nav.Persuit;

import java.io.Serializable;

import zalnetia.com.qazvin.Models.FeedbackCauseModel;

public class NextStatusSimpleModel implements Serializable {
    public int CookieStatusId;
    public String CookieStatusName;
    public boolean Responsible;
    public int flownodeid;
    public int NextCookieStatusId;
    /**
     * Serializing this object also serializes each FeedbackCauseModel in the array, so those
     * objects must be serializable at runtime.
     */
    public FeedbackCauseModel[] CookieCause;
    public boolean FlowNodeRequireResponsible;
    public boolean FlowNodeCauseShow;
    public boolean FlowNodeCauseIsMandatory;
    public String Executer;
    public boolean FlowNodeActionTimeShow;
    public boolean FlowNodeCanChangeFlow;
    public boolean FlowNodeDepartmentIsMandatory;
    public boolean FlowNodeRegionIsMandatory;
    public boolean FlowNodeIsDuplicateCartable;
    public boolean FlowNodeAreaIsMandatory;
}

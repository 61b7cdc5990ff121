/*
 * Holds one configurable action and splits its packed strings into usable parts. setAction runs
 * updateAction, which trims the action and cuts an optional ':' parameter and '|' address out of
 * it. setOptionListNames and setOptionListActions each run updateOptions, which rebuilds the
 * AppActionOption list from the '/'-separated names and actions, paired by position. Names may
 * carry a second text after '|', kept as nameAlt, optionNameAlt or the getDescriptionAlt result.
 * Identity is the numeric id alone.
 */
package com.android.itransport.classes;

import java.util.ArrayList;
import java.util.Date;

public class AppAction {
    private String name;
    private String address;
    private String deviceNumber;
    private int actionType;
    private String action;
    /**
     * Both option strings start as "" rather than null, so updateOptions can run when only one of
     * them has been set.
     */
    private String optionListNames = "";
    private String optionListActions = "";
    private String responseRss;
    private String defaultColor;
    private String responseColor;
    private int id;
    private int maxInputAmount;
    private Date editDate;
    /**
     * Null until an option list setter runs. Each run replaces it with a new list, so a reference
     * taken earlier keeps the old options.
     */
    private ArrayList<AppActionOption> appActionOptions;
    private String nameAlt;
    /**
     * Derived by updateAction. The setters below can overwrite these, but the next setAction
     * derives them again.
     */
    private String actionaddress;
    private String actionparameter;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) { this.actionType = actionType;    }

    public String getOptionListNames() { return optionListNames; }

    public void setOptionListNames(String optionListNames) {
        this.optionListNames = optionListNames;
        // Rebuilds the options at once, pairing these names with whatever action list is stored at
        // the moment.
        updateOptions();
    }

    public String getActionparameter() {
        return actionparameter;
    }

    public void setActionparameter(String actionparameter) {
        this.actionparameter = actionparameter;
    }

    public String getActionaddress() {
        return actionaddress;
    }

    public void setActionaddress(String actionaddress) {
        this.actionaddress = actionaddress;
    }

    public String getDescription() {
        // Splits the whole name list, not a single option, on '|' and keeps the first part:
        // "Qty|Num" gives "Qty", and "Yes|Y/No|N" gives "Yes". Without '|', or with only a
        // trailing one as in "Qty|" (which splits into one part), the text stays "Amount?".
        String returnstring = "Amount?";
        if(optionListNames.length() != 0 && optionListNames.contains("|")) {
            String[] nameSplit = optionListNames.split("\\|");
            if(nameSplit.length > 1) {
                returnstring = nameSplit[0];
            }
        }

        return returnstring;
    }

    public String getDescriptionAlt() {
        String returnstring = "Amount?";
        if(optionListNames.length() != 0 && optionListNames.contains("|")) {
            String[] nameSplit = optionListNames.split("\\|");
            if(nameSplit.length > 1) {
                // Same test as getDescription but keeps the second part, so "Qty|Num" gives "Num".
                // Because the split covers the whole list, "Yes|Y/No|N" gives "Y/No".
                returnstring = nameSplit[1];
            }
        }

        return returnstring;
    }

    public String getOptionListActions() {
        return optionListActions;
    }

    public void setOptionListActions(String optionListActions) {
        this.optionListActions = optionListActions;
        updateOptions();
    }

    public String getResponseRss() {
        return responseRss;
    }

    public void setResponseRss(String responseRss) {
        this.responseRss = responseRss;
    }

    public String getResponseColor() {
        return responseColor;
    }

    public void setResponseColor(String responseColor) {
        this.responseColor = responseColor;
    }

    public String getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(String defaultColor) {
        this.defaultColor = defaultColor;
    }

    public int getMaxInputAmount() {
        return maxInputAmount;
    }

    public void setMaxInputAmount(int maxInputAmount) {
        this.maxInputAmount = maxInputAmount;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
        // Trims and parses the action at once, so getAction, getActionparameter and
        // getActionaddress reflect the new string as soon as this returns.
        updateAction();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // A "Main|Alt" name gives name "Main" and nameAlt "Alt", and a plain name fills both. A
        // name whose only '|' is at its end, such as "Main|", splits into one part and leaves both
        // fields unchanged.
        if(name.contains("|")) {
            String[] nameSplit = name.split("\\|");
            if(nameSplit.length > 1) {
                this.name = nameSplit[0];
                nameAlt = nameSplit[1];
            }
        }
        else {
            this.name = name;
            nameAlt = name;
        }
    }

    public String getNameAlt() {
        return nameAlt;
    }

    public void setNameAlt(String nameAlt) {
        this.nameAlt = nameAlt;
    }

    public Date getEditDate() {
        return editDate;
    }

    public void setEditDate(Date editDate) {
        this.editDate = editDate;
    }

    public ArrayList<AppActionOption> getAppActionOptions() { return appActionOptions;}

    /**
     * Copies through the setters, so the options and derived action parts are re-parsed from the
     * strings. A "CODE|ADDRESS" action is already stripped to CODE, so its address is copied
     * after the re-parse. setNameAlt must stay after setName, otherwise the copy gets the nameAlt
     * that setName derives.
     */
    public AppAction clone() {
        AppAction appaction = new AppAction();
        appaction.setAction(action);
        appaction.setActionaddress(actionaddress);
        appaction.setActionType(actionType);
        appaction.setAddress(address);
        appaction.setDefaultColor(defaultColor);
        appaction.setDeviceNumber(deviceNumber);
        // setEditDate stores the reference, so the clone and this action share one Date object.
        appaction.setEditDate(editDate);
        appaction.setId(id);
        appaction.setMaxInputAmount(maxInputAmount);
        appaction.setName(name);
        // The names are set after the actions, so the last updateOptions call sees both strings
        // and builds the final option list.
        appaction.setOptionListActions(optionListActions);
        appaction.setOptionListNames(optionListNames);
        appaction.setResponseColor(responseColor);
        appaction.setResponseRss(responseRss);
        appaction.setNameAlt(nameAlt);

        return appaction;
    }

    /**
     * Equality depends on id alone, and so does the hash code. The argument must be an AppAction,
     * or the cast throws.
     */
    public boolean equals(Object o) {
        AppAction other = (AppAction)o;
        return other.id == this.id;
    }

    public int hashCode() {
        return id;
    }

    /**
     * Replaces appActionOptions with a new list on every call, one option per name. For example,
     * names "Yes|Y/No" and actions "DONE:5|A1/SKIP" give option Yes (alt Y, action DONE, parameter
     * 5, address A1) and option No (alt No, action SKIP, parameter and address empty).
     */
    private void updateOptions() {
        appActionOptions = new ArrayList<AppActionOption>();
        // One '/' is trimmed at each end of both strings and the trimmed text is written back, so
        // after setOptionListNames("/A/B/") getOptionListNames returns "A/B".
        if(optionListNames.length() > 0 && optionListNames.startsWith("/")) {
            optionListNames = optionListNames.substring(1, optionListNames.length());
        }
        if(optionListActions.length() > 0 && optionListActions.startsWith("/")) {
            optionListActions = optionListActions.substring(1, optionListActions.length());
        }

        if(optionListNames.length() > 0 && optionListNames.endsWith("/")) {
            optionListNames = optionListNames.substring(0, optionListNames.length() - 1);
        }
        if(optionListActions.length() > 0 && optionListActions.endsWith("/")) {
            optionListActions = optionListActions.substring(0, optionListActions.length() - 1);
        }

        // An empty list still splits into one empty element, so "" names yield one option with
        // empty texts.
        String[] optionnames = optionListNames.split("/");
        String[] optionactions = optionListActions.split("/");

        for(int i = 0; i < optionnames.length; i++) {
            AppActionOption actionoption = new AppActionOption();

            if(optionnames[i].contains("|")) {
                // The limit keeps an empty alternate text, so "Yes|" gives "Yes" and "".
                String[] optionname = optionnames[i].split("\\|", -1);
                if(optionname.length > 0) {
                    actionoption.setOptionName(optionname[0]);
                    actionoption.setOptionNameAlt(optionname[1]);
                }
            }
            else {
                actionoption.setOptionName(optionnames[i]);
                actionoption.setOptionNameAlt(optionnames[i]);
            }

            // Options past the end of the action list keep the empty defaults for action,
            // parameter and address.
            if(optionactions.length > i) {
                // With ':' the action is the text before it and the rest is the parameter, with an
                // address after '|'. "GO:7" gives parameter "7" and address "", and text after a
                // second ':' is not read.
                if(optionactions[i].contains(":")) {
                    // The limit keeps an empty parameter, so "DONE:" gives "DONE" and "".
                    String[] optionaction = optionactions[i].split(":", -1);
                    if(optionaction.length > 0) {
                        if(optionaction[1].contains("|")) {
                            String[] addresssplit = optionaction[1].split("\\|", -1);
                            actionoption.setOptionAddress(addresssplit[1]);
                            actionoption.setOptionActionParameter(addresssplit[0]);
                        }
                        else {
                            actionoption.setOptionAddress("");
                            actionoption.setOptionActionParameter(optionaction[1]);
                        }

                        actionoption.setOptionAction(optionaction[0]);
                    }
                }
                else {
                    // Without ':', "ACT|A1" gives action "ACT" and address "A1", with the
                    // parameter left "". A plain entry sets only the action.
                    if (optionactions[i].contains("|")) {
                        String[] optionaction = optionactions[i].split("\\|", -1);
                        actionoption.setOptionAddress(optionaction[1]);
                        actionoption.setOptionAction(optionaction[0]);

                    } else {
                        actionoption.setOptionAction(optionactions[i]);
                    }
                }
            }

            appActionOptions.add(actionoption);
        }
    }

    private void updateAction() {
        // One '/' is trimmed at each end and written back, so setAction("/GO/") makes getAction
        // return "GO".
        if(action.length() > 0 && action.startsWith("/")) {
            action = action.substring(1, action.length());
        }
        if(action.length() > 0 && action.endsWith("/")) {
            action = action.substring(0, action.length() - 1);
        }

        // A new action drops the parameter and address of the one before.
        actionparameter = null;
        actionaddress = null;
        // With ":" the action string is kept whole, and only actionparameter and actionaddress are
        // derived. For example, "GO:5|A1" gives parameter "5" and address "A1", "GO:" an empty
        // parameter.
        if (action.contains(":")) {
            String[] optionaction = action.split(":", -1);

            if (optionaction.length > 0) {
                if(optionaction[1].contains("|")) {
                    String[] addresssplit = optionaction[1].split("\\|", -1);
                    actionparameter = addresssplit[0];
                    actionaddress = addresssplit[1];
                }
                else {
                    actionaddress = "";
                    actionparameter = optionaction[1];
                }
            }
        } else if (action.contains("|")) {
            String[] addresssplit = action.split("\\|", -1);
            action = addresssplit[0];
            actionaddress = addresssplit[1];
        }
    }

    /**
     * Non-static inner class, so each option belongs to an AppAction instance. Unset texts read as
     * "", and selected starts false and is changed by the list adapter's checkbox.
     */
    public class AppActionOption {
        private String optionName = "";
        private String optionNameAlt = "";
        private String optionAction = "";
        private String optionActionParameter = "";
        private String optionAddress = "";
        private boolean selected;

        public AppActionOption() {
            this.selected = false;
        }

        public String getOptionName() {
            return optionName;
        }

        public void setOptionName(String optionName) {
            this.optionName = optionName;
        }

        public String getOptionNameAlt() {
            return optionNameAlt;
        }

        public void setOptionNameAlt(String optionNameAlt) {
            this.optionNameAlt = optionNameAlt;
        }

        public String getOptionAction() {
            return optionAction;
        }

        public void setOptionAction(String optionAction) {
            this.optionAction = optionAction;
        }

        public String getOptionActionParameter() {
            return optionActionParameter;
        }

        public void setOptionActionParameter(String optionActionParameter) {
            this.optionActionParameter = optionActionParameter;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getOptionAddress() {
            return optionAddress;
        }

        public void setOptionAddress(String optionAddress) {
            this.optionAddress = optionAddress;
        }
    }
}

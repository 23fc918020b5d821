/*
 * One tab's model: titles as resource ids or strings, selected and unselected icon ids, a layout
 * id, a bound view, and a stack of content callbacks whose last entry is the visible one.
 * DayTabAdapter creates pages, then bindView attaches an inflated view and fills its tabText
 * fields and icon. The icon, text and indicator methods later read that view, so it must be bound
 * first. Content grows through addContent and shrinks through popContent, which never removes the
 * root.
 */
package app.tabs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;

import com.torravio.f24.R;

import java.io.Serializable;
import java.util.ArrayList;

public class TabPage implements Serializable {

    /**
     * Set by bindView or by DayTabAdapter.bindTabsTo. It is null until then, and the icon and
     * visibility methods need it set.
     */
    public View view;
    /**
     * A one-element array when the page is built with a positive title id, otherwise null.
     */
    public int[] titleResIds = null;
    public int selectedIconRes;
    public int unselectedIconRes;
    public String[] titles = null;
    /**
     * The value 0 means no custom layout, and DayTabAdapter.bindTabsTo then shows plain tab text.
     */
    public int layoutRes = 0;
    /**
     * Stack of TabCallback entries. The root at index 0 is added by the constructor and never
     * popped.
     */
    public ArrayList contents;

    /**
     * Keeps the string titles as given and leaves titleResIds null.
     */
    public TabPage(final TabCallback content, String[] titles, int selectedIconId, int unselectedIconId, int layoutId) {
        this.titles = titles;
        this.unselectedIconRes = unselectedIconId;
        this.selectedIconRes = selectedIconId;
        this.layoutRes = layoutId;
        contents = new ArrayList();
        contents.add(content);
    }

    /**
     * Ids of 0 or less leave titleResIds null, so the page has no id-based title.
     */
    public TabPage(final TabCallback content, int titleResId, int selectedIconId, int unselectedIconId, int layoutId) {
        if (titleResId > 0) {
            this.titleResIds = new int[1];
            this.titleResIds[0] = titleResId;
        }
        this.unselectedIconRes = unselectedIconId;
        this.selectedIconRes = selectedIconId;
        this.layoutRes = layoutId;
        contents = new ArrayList();
        contents.add(content);
    }

    public void addContent(final TabCallback fragment) {
        contents.add(fragment);
    }

    /**
     * Returns the most recently added content, or the root when only the root remains.
     */
    public Object getTopContent() {
        if (contents.size() == 0) {
            return contents.get(0);
        }
        return contents.get(contents.size()-1);
    }

    /**
     * Returns the first title id, or 0 when the page has only string titles or none.
     */
    public int getTitleRes() {
        if (titleResIds != null) {
            return titleResIds[0];
        } else {
            return 0;
        }
    }

    /**
     * Returns an empty string for every page, whatever titles it has.
     */
    public String getLabel() {
        return "";
    }

    /**
     * Needs a bound view that contains tabIcon.
     */
    public void hideIcon() {
        ImageView icon = ((ImageView)view.findViewById(R.id.tabIcon));
        icon.setVisibility(View.GONE);
    }

    public boolean isSingle() {
        return (contents.size() == 1);
    }

    /**
     * Destroys the top entry before removing it. For example, with three entries the third is
     * destroyed and two remain, and with one entry nothing happens.
     */
    public void popContent() {
        if (contents.size() > 1) {
            ((TabCallback)getTopContent()).destroy();
            contents.remove(contents.size()-1);
        }
    }

    /**
     * Only positive ids change the icon, and that needs a bound view containing tabIcon.
     */
    public void showSelectedIcon() {
        if (selectedIconRes > 0) {
            ImageView icon = ((ImageView)view.findViewById(R.id.tabIcon));
            icon.setBackgroundResource(selectedIconRes);
        }
    }

    /**
     * Same rule as showSelectedIcon, using the unselected icon id.
     */
    public void showUnselectedIcon() {
        if (unselectedIconRes > 0) {
            ImageView icon = ((ImageView)view.findViewById(R.id.tabIcon));
            icon.setBackgroundResource(unselectedIconRes);
        }
    }

    /**
     * Stores the view, then fills in titles. If the layout has a single tabText view, only the
     * first title id is shown and string titles are ignored. Otherwise titles fill tabText1 to
     * tabTextN, where N is the number of ids, or the number of strings when there are no ids.
     */
    public void bindView(View view) {
        this.view = view;

        ImageView iconView = (ImageView)view.findViewById(R.id.tabIcon);
        TextView textView = (TextView)view.findViewById(R.id.tabText);
        if (textView  == null) {
            int length = 0;

            if (titleResIds != null) {
                length = titleResIds.length;
            } else {
                if (titles != null) {
                    length = titles.length;
                }
            }

            // For example, titles {"A","B"} put A in tabText1 and B in tabText2. A missing view
            // throws inside the try, which is logged, and the loop moves on to the next position.
            for (Integer pos=1;pos<(length+1);pos = pos+1) {
                textView = (TextView)view.findViewById(AppUtils.getResourceId("tabText"+pos.toString(), "id"));
                try {
                    if (titleResIds != null) {
                        textView.setText(titleResIds[pos-1]);
                    }
                    // Strings are written after ids, so they overwrite the same view when both are
                    // set.
                    if (titles != null) {
                        textView.setText(titles[pos-1]);
                    }
                }
                catch (Exception e) {
                    AppUtils.logDebug("error " + e.getMessage());
                }
            }
        } else {
            if (titleResIds != null) {
                textView.setText(titleResIds[0]);
            }
        }

        // The icon starts on its selected image. Any nonzero id is applied here, unlike the
        // positive-only check in showSelectedIcon.
        if (selectedIconRes != 0 && iconView != null) {
            iconView.setBackgroundResource(selectedIconRes);
        }
    }

    /**
     * Only stores the titles, so the caller must rebind the view to show them.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    /**
     * Needs a bound view that contains tabIcon.
     */
    public void showIcon() {
        ImageView icon = ((ImageView)view.findViewById(R.id.tabIcon));
        icon.setVisibility(View.VISIBLE);

    }

    /**
     * Hide or show text
     * @param visibility  View.GONE or View.VISIBLE
     */
    public void setTextVisibility(int visibility) {
        // Uses the same view lookup as bindView: either one tabText view, or tabText1 to tabTextN.
        // In the single-view case only a page with title ids changes, and missing numbered views
        // are logged and skipped.
        TextView textView = (TextView)view.findViewById(R.id.tabText);
        if (textView  == null) {
            int resource;
            int length = 0;

            if (titleResIds != null) {
                length = titleResIds.length;
            } else {
                if (titles != null) {
                    length = titles.length;
                }
            }

            for (Integer pos=1;pos<(length+1);pos = pos+1) {
                resource = AppUtils.getResourceId("tabText"+pos.toString(), "id");
                textView = (TextView)view.findViewById(resource);
                try {
                    if (titleResIds != null) {
                        textView.setVisibility(visibility);
                    }
                    if (titles != null) {
                        textView.setVisibility(visibility);
                    }
                }
                catch (Exception e) {
                    AppUtils.logDebug("error " + e.getMessage());
                }
            }
        } else {
            if (titleResIds != null) {
                textView.setVisibility(visibility);
            }
        }
    }

    /**
     * Needs a bound view that contains tabIndicator.
     */
    public void setIndicatorVisibility(int visibility) {
        view.findViewById(R.id.tabIndicator).setVisibility(visibility);
    }
}

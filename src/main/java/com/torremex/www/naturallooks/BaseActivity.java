package com.torremex.www.naturallooks;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.naturallooks.utils.GlobalConstants;
import com.torremex.www.naturallooks.utils.UiConstants;

/**
 * Base screen that holds the shared toolbar and its menu icon. Subclasses bind toolbar and call
 * initDrawableMenu before initToolBar.
 */
public class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected MaterialMenuDrawable materialMenu;
    // Sets the material menu drawable and color.
    public void initDrawableMenu() {
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        // Only "ar" and "en" change the icon direction. A null or other language code leaves it at
        // its default.
        if (GlobalConstants.UserLanguage != null)
        {
            // Check if the language is set to Arabic then make the RTL enabled.
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
                // Turn off the RTL for the English language.
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
    }
    /**
     * A ResourceId of 0 means use ToolName instead. A null ToolName then leaves the title
     * unchanged.
     */
    public void initToolBar(Resources resources, int ResourceId, String ToolName) {
        //Sets the actionbar support and its navigation icon.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        // Sets the action bar title according to what passed to it.
        if (ResourceId == 0) {
            if (ToolName != null && getSupportActionBar() != null) {
                getSupportActionBar().setTitle(ToolName);
            }
        }else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(resources.getString(ResourceId));
            }
        }
    }
}

package com.obvalin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.model.Template;

import java.util.Iterator;

class HomeActivity$27 implements View.OnClickListener {
    final HomeActivity activity;
    // The tutorial step this object stands for, read by its HomeActivity$27$.. animation listeners.
    int position;
    View previousArrowImage, previousText, nextArrowImage, nextTopMenu, nextText;

    HomeActivity$27(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Toggles one template row in the filter list and then refreshes the clear and apply controls.
     */
    public void onClick(View view) {
        Iterator iterator = this.activity.templateList.iterator();

        while (iterator.hasNext()) {
            Template template = (Template) iterator.next();
            // The row is matched to a template by its tag, ignoring case; only the first match is
            // toggled, and the loop stops there.
            if (template.getTemplateName().equalsIgnoreCase(view.getTag().toString())) {
                ImageView imgTick = (ImageView) view.findViewById(R.id.imgTick);
                // A visible tick (0) means the template was selected, so it becomes 0; otherwise
                // it becomes 1.
                template.setIsSelected(imgTick.getVisibility() == 0 ? Integer.valueOf(0) : Integer.valueOf(1));
                // An unselected row hides its tick with 4 (View.INVISIBLE), which keeps its space
                // so the row does not shift.
                imgTick.setVisibility(template.getIsSelected().intValue() == 0 ? 4 : 0);
                TextView tv = (TextView) view.findViewById(R.id.tvTemplate);
                tv.setTextAppearance(this.activity, template.getIsSelected().intValue() == 0 ? R.style.CustomTextAppearance_Light : R.style.CustomTextAppearance_SemiBold);
                this.activity.checkForClearTemplateVisibility();
                // The apply button appears after any toggle, even when nothing is left selected.
                this.activity.btnApplyFilter.setVisibility(0);
                break;
            }
        }

    }
}

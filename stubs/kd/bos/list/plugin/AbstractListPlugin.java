/*
 * Stand-in of the platform's list plug-in base: the plug-in's view.
 */
package kd.bos.list.plugin;

import kd.bos.form.IFormView;

public abstract class AbstractListPlugin {

    private final IFormView view = new IFormView();

    public IFormView getView() {
        return view;
    }
}

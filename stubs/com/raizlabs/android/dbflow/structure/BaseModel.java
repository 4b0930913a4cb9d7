// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** A model that saves and deletes itself through its table's adapter. */
@SuppressWarnings("unchecked")
public class BaseModel {
    public boolean save() {
        return adapter().save(this);
    }

    public boolean delete(DatabaseWrapper database) {
        return adapter().delete(this, database);
    }

    private ModelAdapter<Object> adapter() {
        return (ModelAdapter<Object>) (ModelAdapter<?>) FlowManager.getModelAdapter(getClass());
    }
}

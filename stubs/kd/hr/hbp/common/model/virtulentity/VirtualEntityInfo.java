/*
 * Stand-in of the HR layer's virtual-entity record as the framework hands it to a service: its id.
 */
package kd.hr.hbp.common.model.virtulentity;

public class VirtualEntityInfo {

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

/* Stands in for the handset: J9's multi-MIDlet base entity. */
package com.ibm.oti.multimidlet;

import com.ibm.oti.lang.Entity;

public class BaseEntity extends Entity {

	public static BaseEntity getCurrentBaseEntity() {
		return (BaseEntity) getCurrentEntity();
	}
}

// Stand-in for the PDF viewer's ZoomModel: the zoom of a document view and its listeners; the
// stand-in view does not zoom.
package com.poqop.document.models;

import java.util.ArrayList;
import java.util.List;

public class ZoomModel {

	final List<Object> listeners = new ArrayList<Object>();

	public void addEventListener(Object listener) {
		listeners.add(listener);
	}
}

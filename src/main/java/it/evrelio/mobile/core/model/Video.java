package it.evrelio.mobile.core.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * A video of a result: the address of the video and of its preview image.
 */
public class Video implements Serializable {

	private static final long serialVersionUID = -6027011851207016604L;

	@Element(required = false)
	private String path;
	@Element(required = false)
	private String imagePath;

	public String getPath() {
		return path;
	}

	public String getImagePath() {
		return imagePath;
	}

}

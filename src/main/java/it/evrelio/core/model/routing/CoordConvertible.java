package it.evrelio.core.model.routing;

/**
 * A routing element placed by x/y coordinates.
 */
public interface CoordConvertible {

	float getX();

	float getY();

	void setX(float x);

	void setY(float y);
}

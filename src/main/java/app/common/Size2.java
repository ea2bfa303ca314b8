package app.common;

import app.geom.Size;

public class Size2 extends Size {
}

package macro;

import app.grid.GridView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.util.CObArray;

/**
 * A command pipe ("@path"): a data form's command is sent through it by path, with a key.
 */
public class Pipe {
    /** The open pipes. */
    public static CObArray pipes = new CObArray();
    public CEditWnd window;
    public String path = "";
    /** The last command sent, its key and the form that sent it. */
    public String command = "";
    public String key = "";
    public GridView form;

    /** The open pipe of the window with that path; null when none. */
    public static Pipe find(CEditWnd wnd, String path) {
        for (int i = 0; i < pipes.getCount(); i++) {
            Pipe pipe = (Pipe) pipes.getAt(i);
            if (pipe != null && pipe.window == wnd && path.equalsIgnoreCase(pipe.path))
                return pipe;
        }
        return null;
    }

    /** Sends cmd with key from form through the pipe. */
    public void send(GridView form, String cmd, String key) {
        this.form = form;
        this.command = cmd;
        this.key = key;
    }
}

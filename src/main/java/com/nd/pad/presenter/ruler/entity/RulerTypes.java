/*
 * Maps each ruler tool kind to a string type tag and the BaseRuler subclass that draws it, and
 * builds the event messages a RulerPresenter's processor sends about one ruler instance. Each
 * sendMessage overload first resolves the tag. An isosceles Setsquare reports isoscelesTriangle.
 * Any other ruler is matched by exact runtime class against the constants in declaration order, so
 * a plain Setsquare reports triangle. The payload carries that tag and the instance id read from
 * the ruler's presenter item; the overloads differ only in the event name and in whether extra
 * fields are appended.
 */
package com.nd.pad.presenter.ruler.entity;

import com.nd.pad.presenter.ruler.BaseRuler;
import com.nd.pad.presenter.ruler.Compasses;
import com.nd.pad.presenter.ruler.Protractor;
import com.nd.pad.presenter.ruler.Ruler;
import com.nd.pad.presenter.ruler.RulerPresenter;
import com.nd.pad.presenter.ruler.Setsquare;
import com.nd.pad.presenter.ruler.utils.LogUtils;

public enum RulerTypes {
    RULER("ruler", Ruler.class),
    TRIANGLE("triangle", Setsquare.class),
    /**
     * Shares Setsquare with TRIANGLE, which comes first, so the class loop never lands here; this
     * constant is reached only through the isIsosceles check.
     */
    ISOSCELESTRIANGLE("isoscelesTriangle", Setsquare.class),
    PROTRACTOR("protractor", Protractor.class),
    COMPASSES("compasses", Compasses.class);

    /**
     * Text placed in the 'type' field of every outgoing message for this kind.
     */
    private String type;

    private Class<? extends BaseRuler> clazz;

    RulerTypes(String type, Class<? extends BaseRuler> clazz) {
        this.type = type;
        this.clazz = clazz;
    }

    public String getType() {
        return type;
    }

    /**
     * Enum constants are process-wide singletons, so changing the type or class here changes every
     * later message for that kind.
     */
    public void setType(String type) {
        this.type = type;
    }

    public Class<? extends BaseRuler> getClazz() {
        return clazz;
    }

    public void setClazz(Class<? extends BaseRuler> clazz) {
        this.clazz = clazz;
    }

    /**
     * Sends "RulerClose" with only type and instanceId. Nothing is sent when rulerPresenter is
     * null, but ruler, its presenter and its item must be non-null because the id is read before
     * the type is known.
     */
    public static void sendMessage(RulerPresenter rulerPresenter, BaseRuler ruler) {
        if (rulerPresenter != null) {
            String id = ruler.getPresenter().getItem().getInstanceId();
            if (ruler instanceof Setsquare) {
                if (((Setsquare) ruler).isIsosceles()) {
                    LogUtils.d("RulerClose type:" + ISOSCELESTRIANGLE.getType() + "  id:" + id);
                    rulerPresenter.getProcessor().sendMessage("RulerClose", "{'type':'" + ISOSCELESTRIANGLE.getType() + "', 'instanceId':'" + id + "'}");
                    return;
                }
            }
            for (RulerTypes rulerTypes : RulerTypes.values()) {
                // Uses exact class equality, not instanceof, so a subclass of Ruler, Protractor
                // and so on matches no constant and sends nothing.
                if (ruler.getClass() == rulerTypes.getClazz()) {
                    LogUtils.d("RulerClose type:" + rulerTypes.getType() + "  id:" + id);
                    rulerPresenter.getProcessor().sendMessage("RulerClose", "{'type':'" + rulerTypes.getType() + "', 'instanceId':'" + id + "'}");
                    return;
                }
            }
        }
    }

    /**
     * Sends "RulerRefresh" with message spliced in as raw text after the id, so it must already be
     * 'key':value fields; for example "'angle':30" on a Protractor gives {'type':'protractor',
     * 'instanceId':'<id>', 'angle':30}.
     */
    public static void sendMessage(RulerPresenter rulerPresenter, BaseRuler ruler, String message) {
        if (rulerPresenter != null) {
            String id = ruler.getPresenter().getItem().getInstanceId();
            if (ruler instanceof Setsquare) {
                if (((Setsquare) ruler).isIsosceles()) {
                    LogUtils.d("RulerRefresh type:" + ISOSCELESTRIANGLE.getType() + "  id:" + id);
                    rulerPresenter.getProcessor().sendMessage("RulerRefresh", "{'type':'" + ISOSCELESTRIANGLE.getType() + "', 'instanceId':'" + id + "', " + message + "}");
                    return;
                }
            }
            for (RulerTypes rulerTypes : RulerTypes.values()) {
                if (ruler.getClass() == rulerTypes.getClazz()) {
                    LogUtils.d("RulerRefresh type:" + rulerTypes.getType() + "  id:" + id);
                    rulerPresenter.getProcessor().sendMessage("RulerRefresh", "{'type':'" + rulerTypes.getType() + "', 'instanceId':'" + id + "', " + message + "}");
                    return;
                }
            }
        }
    }

    /**
     * Same payload as the three-argument form, but the caller chooses the event name; the log line
     * still reads RulerRefresh whatever event is sent.
     */
    public static void sendMessage(RulerPresenter rulerPresenter, BaseRuler ruler, String event, String message) {
        if (rulerPresenter != null) {
            String id = ruler.getPresenter().getItem().getInstanceId();
            if (ruler instanceof Setsquare) {
                if (((Setsquare) ruler).isIsosceles()) {
                    LogUtils.d("RulerRefresh type:" + ISOSCELESTRIANGLE.getType() + "  id:" + id);
                    rulerPresenter.getProcessor().sendMessage(event, "{'type':'" + ISOSCELESTRIANGLE.getType() + "', 'instanceId':'" + id + "', " + message + "}");
                    return;
                }
            }
            for (RulerTypes rulerTypes : RulerTypes.values()) {
                if (ruler.getClass() == rulerTypes.getClazz()) {
                    LogUtils.d("RulerRefresh type:" + rulerTypes.getType() + "  id:" + id);
                    rulerPresenter.getProcessor().sendMessage(event, "{'type':'" + rulerTypes.getType() + "', 'instanceId':'" + id + "', " + message + "}");
                    return;
                }
            }
        }
    }
}

// Replacement for the body editor loader that HardGameStage uses (outside code that no registry
// serves), written from its calls. It reads a JSON file of named bodies:
// {"rigidBodies": [{"name": "...", "origin": {"x": 0, "y": 0},
//                   "circles": [{"cx": 0, "cy": 0, "r": 0.2}]}]}
// in body units, and attaches each body's circles to a Box2D body, scaled.
package com.bellelin.rollingball.Game;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public class BodyEditorLoader {

    private final JsonValue rigidBodies;

    public BodyEditorLoader(FileHandle file) {
        rigidBodies = new JsonReader().parse(file).get("rigidBodies");
    }

    public void attachFixture(Body body, String name, FixtureDef fd, float scale) {
        for (JsonValue circle : rigidBody(name).get("circles")) {
            CircleShape shape = new CircleShape();
            shape.setPosition(new Vector2(circle.getFloat("cx"), circle.getFloat("cy")).scl(scale));
            shape.setRadius(circle.getFloat("r") * scale);
            fd.shape = shape;
            body.createFixture(fd);
            shape.dispose();
        }
    }

    public Vector2 getOrigin(String name, float scale) {
        JsonValue origin = rigidBody(name).get("origin");
        return new Vector2(origin.getFloat("x"), origin.getFloat("y")).scl(scale);
    }

    private JsonValue rigidBody(String name) {
        for (JsonValue rigidBody : rigidBodies) {
            if (rigidBody.getString("name").equals(name)) {
                return rigidBody;
            }
        }
        throw new IllegalArgumentException("No body named " + name);
    }
}

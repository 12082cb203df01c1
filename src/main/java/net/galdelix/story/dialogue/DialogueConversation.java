/*
 * Holds a validated graph of dialogue nodes keyed by id, assembled once through Builder and only
 * read afterwards. Builder collects nodes in insertion order and rejects duplicate ids. build
 * checks the start node and every next, choice and input target before it constructs the
 * conversation. The conversation keeps an unmodifiable map for lookup and a separate ordered id
 * list for position queries. It derives participants from the node speakers when none were given.
 */
package net.galdelix.story.dialogue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Immutable branching conversation definition. */
public final class DialogueConversation {
    private final String id;
    private final String startNodeId;
    private final Map<String, DialogueNode> nodes;
    private final List<String> nodeOrder;
    private final List<DialogueSpeaker> participants;

    /**
     * Map.copyOf does not keep insertion order, so nodeOrder is taken from the LinkedHashMap keys
     * to keep that order for nodeIndex.
     */
    private DialogueConversation(String id, String startNodeId, LinkedHashMap<String, DialogueNode> nodes, List<DialogueSpeaker> participants) {
        this.id = id;
        this.startNodeId = startNodeId;
        this.nodes = Map.copyOf(nodes);
        this.nodeOrder = List.copyOf(nodes.keySet());
        // With no participants given, the list holds each distinct speaker in node order, so three
        // nodes spoken by A, B, A give [A, B].
        this.participants = participants.isEmpty()
                ? nodes.values().stream().map(DialogueNode::speaker).distinct().toList()
                : List.copyOf(participants);
    }

    public String id() {
        return id;
    }

    public DialogueNode startNode() {
        return node(startNodeId);
    }

    /**
     * Throws IllegalArgumentException for an unknown id rather than returning null.
     */
    public DialogueNode node(String nodeId) {
        DialogueNode node = nodes.get(nodeId);
        if (node == null) {
            throw new IllegalArgumentException("Unknown dialogue node '" + nodeId + "' in " + id);
        }
        return node;
    }

    public int nodeIndex(String nodeId) {
        // An unknown id has index −1, which max turns into 0, the same result as the first node.
        return Math.max(0, nodeOrder.indexOf(nodeId));
    }

    public int nodeCount() {
        return nodeOrder.size();
    }

    public List<DialogueSpeaker> participants() {
        return participants;
    }

    public static Builder builder(String id) {
        return new Builder(id);
    }

    public static final class Builder {
        private final String id;
        private final LinkedHashMap<String, DialogueNode> nodes = new LinkedHashMap<>();
        private List<DialogueSpeaker> participants = List.of();
        private String startNodeId;

        private Builder(String id) {
            this.id = Objects.requireNonNull(id, "id");
        }

        public Builder startAt(String nodeId) {
            this.startNodeId = Objects.requireNonNull(nodeId, "nodeId");
            return this;
        }

        /**
         * putIfAbsent keeps the first node with a given id, and a second node with that id throws.
         */
        public Builder add(DialogueNode node) {
            Objects.requireNonNull(node, "node");
            if (nodes.putIfAbsent(node.id(), node) != null) {
                throw new IllegalArgumentException("Duplicate dialogue node: " + node.id());
            }
            return this;
        }

        public Builder participants(DialogueSpeaker... speakers) {
            this.participants = List.of(speakers);
            return this;
        }

        public DialogueConversation build() {
            if (nodes.isEmpty()) throw new IllegalStateException("Conversation must contain at least one node: " + id);
            // Without startAt, the first node added becomes the start node.
            if (startNodeId == null) startNodeId = nodes.keySet().iterator().next();
            if (!nodes.containsKey(startNodeId)) {
                throw new IllegalStateException("Missing start node '" + startNodeId + "' in " + id);
            }
            // Every dangling target is collected before failing, so one exception lists them all:
            // node a with a missing next node b adds "a -> b", and its choice c1 pointing at a
            // missing node x adds "a/c1 -> x".
            List<String> missingTargets = new ArrayList<>();
            for (DialogueNode node : nodes.values()) {
                if (node.nextNodeId() != null && !nodes.containsKey(node.nextNodeId())) {
                    missingTargets.add(node.id() + " -> " + node.nextNodeId());
                }
                for (DialogueChoice choice : node.choices()) {
                    if (choice.targetNodeId() != null && !nodes.containsKey(choice.targetNodeId())) {
                        missingTargets.add(node.id() + "/" + choice.id() + " -> " + choice.targetNodeId());
                    }
                }
                if (node.input() != null && node.input().targetNodeId() != null && !nodes.containsKey(node.input().targetNodeId())) {
                    missingTargets.add(node.id() + "/" + node.input().id() + " -> " + node.input().targetNodeId());
                }
            }
            if (!missingTargets.isEmpty()) {
                throw new IllegalStateException("Missing dialogue targets in " + id + ": " + missingTargets);
            }
            return new DialogueConversation(id, startNodeId, nodes, participants);
        }
    }
}

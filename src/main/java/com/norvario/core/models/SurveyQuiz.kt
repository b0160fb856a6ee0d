/*
 * Holds a survey or quiz as a Serializable tree of mutable fields whose defaults are empty
 * strings, false, zero and INVALID for each enum. Questions sit in a HashMap keyed by string, and
 * each Question keeps its answers and correctIndex in Vectors.
 */
package com.norvario.core.models

import java.io.Serializable
import java.util.HashMap
import java.util.Vector

class SurveyQuiz : Serializable {

    var title = ""
    var startText = ""
    var completionText = ""
    var firstQuestion = ""

    var answerType: AnswerType = AnswerType.INVALID
    var randomizeQuestions = false
    var randomQuestionCount: Int = 0

    var questions = HashMap<String, Question>()

    class Question : Serializable {
        var isRequired: Boolean = false
        var title: String = ""
        var text: String = ""
        var imageURL: String = ""
        var defaultResultQuestion: String = ""
        var type: QuestionType = QuestionType.INVALID
        // Holds a Vector of Int rather than one index, so several indexes can be held.
        var correctIndex = Vector<Int>()
        var answers = Vector<Answer>()
        var content: String = ""
        // Starts as null, unlike the other flags, so it can stay unset.
        var result: Boolean? = null
    }

    enum class QuestionType {
        INVALID,
        MULTICHOICE,
        MULTISELECTION,
        SHORTANSWER,
        LONGANSWER
    }

    enum class AnswerType {
        INVALID,
        SHOWEACHANSWER,
        SHOWRESULTS,
        NOSHOW
    }

    class Answer : Serializable {
        var correct: Boolean = false
        var marked: Boolean = false
        var answerTitle = ""
        var answerPopup: String = ""
        var resultQuestion: String = ""
    }
}

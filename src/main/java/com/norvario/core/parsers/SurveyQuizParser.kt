/*
 * Parses a survey or quiz JSON feed into one SurveyQuiz, returned inside a Vector, with Jackson's
 * streaming parser. The companion parse builds a parser with only the result delegate and runs it
 * on AsyncTask's thread pool. The overriding parse(feed) reads the text from getSourceString(feed)
 * and walks tokens through nested loops: root object, data object, questions dictionary, each
 * question object and its answers array. Every loop moves with nextToken until its closing token,
 * so each handled field must leave the parser on the last token of its value. IOException and
 * NumberFormatException are logged and give an empty Vector, because the quiz is only added after
 * the root object closes.
 */
package com.norvario.core.parsers

import android.os.AsyncTask

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.norvario.core.base.BaseParser
import com.norvario.core.error.OCVLog
import com.norvario.core.models.SurveyQuiz
import com.norvario.core.transactions.Delegate
import com.norvario.core.transactions.ReturnDelegate

import java.io.IOException
import java.util.Locale
import java.util.Vector

/**
 * onPreExecute and doInBackground are nullable, and the companion passes null for both.
 */
class SurveyQuizParser(onPreExecute: Delegate?,
                       doInBackground: Delegate?,
                       onPostExecute: ReturnDelegate<Vector<SurveyQuiz>>,
                       feed: String): BaseParser<SurveyQuiz>(onPreExecute, doInBackground, onPostExecute, feed){

    companion object {

        /**
         * executeOnExecutor with THREAD_POOL_EXECUTOR lets several parses run at once instead of
         * queueing on AsyncTask's serial default executor.
         */
        fun parse(delegate: ReturnDelegate<Vector<SurveyQuiz>>, feed: String) {
            SurveyQuizParser(null, null, delegate, feed).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR)
        }


    }
    /**
     * Streams tokens by hand; the value of an unknown field at any level is skipped whole, nested
     * objects and arrays included.
     */
    override fun parse(feed: String): Vector<SurveyQuiz> {
        // Holds at most one quiz, because the whole root object describes a single SurveyQuiz.
        val surveyQuizzes = Vector<SurveyQuiz>()
        // Created before any token is read, so a field absent from the feed keeps SurveyQuiz's own
        // initial value.
        val surveyQuiz = SurveyQuiz()
        // A fresh JsonFactory is made per call, so nothing is shared between parses.
        val f = JsonFactory()
        try {
            // The parser reads the string returned by getSourceString(feed), not feed itself.
            val jp: JsonParser = f.createJsonParser(getSourceString(feed))
            // A source with no tokens returns the empty Vector at once, without logging.
            var current = jp.nextToken() ?: return surveyQuizzes
            //current is the base layer { }
            if (current == JsonToken.START_OBJECT) {
                // Steps past the root START_OBJECT. From here each iteration starts on a
                // FIELD_NAME and handles its value; the trailing nextToken then lands on the next
                // name or on END_OBJECT.
                current = jp.nextToken()
                while (current != null && current != JsonToken.END_OBJECT) {
                    if (current == JsonToken.FIELD_NAME) {
                        // Names match exactly and case-sensitively, so "AppID" falls to the else
                        // branch and its value is skipped.
                        when (jp.currentName) {
                            "_id" -> {
                                // An object value for _id is stepped through token by token until
                                // END_OBJECT, leaving the parser on the closing brace as the outer
                                // loop expects. A scalar value simply stays as the current token.
                                current = jp.nextToken()
                                if (current != null && current == JsonToken.START_OBJECT) {
                                    while (current != null && current != JsonToken.END_OBJECT)
                                        current = jp.nextToken()
                                }
                            }
                            "appID" -> jp.nextToken()
                            "data" -> {
                                // Only an object value for data is read; it carries every quiz
                                // setting and the questions dictionary.
                                current = jp.nextToken()
                                if (current != null && current == JsonToken.START_OBJECT) {
                                    current = jp.nextToken()
                                    // Same loop shape as the root: start on a field name, consume
                                    // exactly that field's value, then advance.
                                    while (current != null && current != JsonToken.END_OBJECT) {
                                        if (current == JsonToken.FIELD_NAME) {
                                            when (jp.currentName) {

                                                "firstQuestionKey" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                    // Each string field is set only when its token is
                                                    // VALUE_STRING. Any other scalar is consumed and
                                                    // ignored, leaving the field at its prior value.
                                                    surveyQuiz.firstQuestion = jp.text
                                                }

                                                "randomizeQuestions" -> {
                                                    // Accepts JSON true, or a string equal to "true"
                                                    // ignoring case, such as "TRUE". Every other value
                                                    // leaves randomizeQuestions unchanged, so this
                                                    // branch can only switch the flag on.
                                                    current = jp.nextToken()
                                                    if (current == JsonToken.VALUE_TRUE)
                                                        surveyQuiz.randomizeQuestions = true
                                                    if (current == JsonToken.VALUE_STRING) {
                                                        val value = jp.text
                                                        if ("true" == value.toLowerCase(Locale.ENGLISH))
                                                            surveyQuiz.randomizeQuestions = true
                                                    }
                                                }

                                                "randomQuestionCount" -> {
                                                    // The count may arrive as a JSON integer or a
                                                    // numeric string, so 5 and "5" both store 5. Other
                                                    // token types leave the count unchanged.
                                                    current = jp.nextToken()
                                                    if (current == JsonToken.VALUE_STRING) {
                                                        // A non-numeric string throws NumberFormatException,
                                                        // which ends the parse with an empty result.
                                                        surveyQuiz.randomQuestionCount = Integer.parseInt(jp.text)
                                                    }
                                                    if (current == JsonToken.VALUE_NUMBER_INT) {
                                                        surveyQuiz.randomQuestionCount = jp.intValue
                                                    }
                                                }

                                                "startText" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                    surveyQuiz.startText = jp.text
                                                }

                                                "completionText" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                    surveyQuiz.completionText = jp.text
                                                }

                                                "questions" -> if (jp.nextToken() == JsonToken.START_OBJECT) {//Dictionary
                                                    // Walks the dictionary of questions. Each key names
                                                    // one question, and its value is that question's
                                                    // object.
                                                    current = jp.nextToken()
                                                    while (current != null && current != JsonToken.END_OBJECT) {
                                                        if (current == JsonToken.FIELD_NAME) {
                                                            val questions = SurveyQuiz.Question()
                                                            // The entry is stored under its key before the body
                                                            // is read. A key whose value is not an object still
                                                            // gets a Question with default fields.
                                                            surveyQuiz.questions[jp.currentName] = questions
                                                            if (jp.nextToken() == JsonToken.START_OBJECT) {//Dictionary object
                                                                current = jp.nextToken()
                                                                // Inside a question object the same invariant holds:
                                                                // each branch consumes one value and leaves the
                                                                // parser on its last token.
                                                                while (current != null && current != JsonToken.END_OBJECT) {
                                                                    if (current == JsonToken.FIELD_NAME) {
                                                                        when (jp.currentName) {
                                                                            "question" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                questions.text = jp.text
                                                                            }
                                                                            "imageURL" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                questions.imageURL = jp.text
                                                                            }
                                                                            "type" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                // The type string is upper-cased with the English
                                                                                // locale so, e.g., "choice" maps to CHOICE
                                                                                // regardless of device locale; an unknown name stays
                                                                                // INVALID, which the fragment reports when reached.
                                                                                questions.type = SurveyQuiz.QuestionType.values().firstOrNull { it.name == jp.text.toUpperCase(Locale.ENGLISH) } ?: SurveyQuiz.QuestionType.INVALID
                                                                            }
                                                                            "answers" -> if (jp.nextToken() == JsonToken.START_ARRAY) {//Array
                                                                                // Walks the answers array. Only object elements
                                                                                // become Answer instances; any other element is
                                                                                // stepped over one token at a time.
                                                                                current = jp.nextToken()
                                                                                while (current != null && current != JsonToken.END_ARRAY) {
                                                                                    if (current == JsonToken.START_OBJECT) {//Array object
                                                                                        current = jp.nextToken()
                                                                                        // One Answer is built per array object and appended
                                                                                        // after its END_OBJECT, even if none of its fields
                                                                                        // were recognised.
                                                                                        val answer = SurveyQuiz.Answer()
                                                                                        while (current != null && current != JsonToken.END_OBJECT) {
                                                                                            if (current == JsonToken.FIELD_NAME) {
                                                                                                when (jp.currentName) {
                                                                                                    "answerTitle" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                        answer.answerTitle = jp.text
                                                                                                    }
                                                                                                    "answerPopup" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                        answer.answerPopup = jp.text
                                                                                                    }
                                                                                                    "resultQuestion" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                                        answer.resultQuestion = jp.text
                                                                                                    }
                                                                                                    else -> if (jp.nextToken() != null) jp.skipChildren()
                                                                                                }
                                                                                            }
                                                                                            // Moves from the last token of a handled value to
                                                                                            // the next field name or to the answer's END_OBJECT.
                                                                                            current = jp.nextToken()
                                                                                        }
                                                                                        questions.answers.add(answer)
                                                                                    }
                                                                                    // After an answer object this moves past its closing
                                                                                    // brace to the next element or END_ARRAY.
                                                                                    current = jp.nextToken()
                                                                                }
                                                                            }
                                                                            "defaultResultQuestion" -> if (jp.nextToken() == JsonToken.VALUE_STRING) {
                                                                                questions.defaultResultQuestion = jp.text
                                                                            }
                                                                            "correctIndex" -> {
                                                                                // correctIndex accepts a single integer, a numeric
                                                                                // string, or an array mixing both, and appends each
                                                                                // value in order. For example, [1, "3"] adds 1 then
                                                                                // 3. A non-numeric string throws
                                                                                // NumberFormatException, which empties the whole
                                                                                // result.
                                                                                current = jp.nextToken()
                                                                                if (current == JsonToken.VALUE_STRING) {
                                                                                    questions.correctIndex.add(Integer.parseInt(jp.text))
                                                                                }
                                                                                if (current == JsonToken.VALUE_NUMBER_INT) {
                                                                                    questions.correctIndex.add(jp.intValue)
                                                                                }
                                                                                if (current == JsonToken.START_ARRAY) {
                                                                                    current = jp.nextToken()
                                                                                    while (current != null && current != JsonToken.END_ARRAY) {
                                                                                        if (current == JsonToken.VALUE_NUMBER_INT) {
                                                                                            questions.correctIndex.add(jp.intValue)
                                                                                        }
                                                                                        if (current == JsonToken.VALUE_STRING) {
                                                                                            questions.correctIndex.add(Integer.parseInt(jp.text))
                                                                                        }
                                                                                        current = jp.nextToken()
                                                                                    }
                                                                                }
                                                                            }
                                                                            "isRequired" -> {
                                                                                // Only the exact lowercase string "false" sets
                                                                                // isRequired to false; every other token leaves the
                                                                                // value as it was.
                                                                                current = jp.nextToken()
                                                                                if (current == JsonToken.VALUE_STRING) {
                                                                                    val value = jp.text
                                                                                    if ("false" == value) {
                                                                                        questions.isRequired = false
                                                                                    }
                                                                                }
                                                                            }
                                                                            else -> if (jp.nextToken() != null) jp.skipChildren()
                                                                        }
                                                                    }
                                                                    // Advances from the end of one question field's
                                                                    // value to the next field name or to the question's
                                                                    // END_OBJECT.
                                                                    current = jp.nextToken()
                                                                }
                                                            }
                                                        }
                                                        // Steps from the end of one question's body to the
                                                        // next question key or to the dictionary's
                                                        // END_OBJECT.
                                                        current = jp.nextToken()
                                                    }
                                                }
                                                else -> if (jp.nextToken() != null) jp.skipChildren()
                                            }
                                        }
                                        // Advances to the next data field or to the data object's
                                        // END_OBJECT, after which the root loop resumes.
                                        current = jp.nextToken()
                                    }
                                }
                            }
                            else -> if (jp.nextToken() != null) jp.skipChildren()
                        }
                    }
                    // Moves to the next root field or to the root END_OBJECT, which ends the walk.
                    current = jp.nextToken()
                }
                // Reached only when the root token was START_OBJECT; a root array or scalar leaves
                // the Vector empty.
                surveyQuizzes.add(surveyQuiz)
            }
        }catch (e: IOException) {
            // IOException and NumberFormatException are caught here; other failures propagate.
            OCVLog.e("OCV - Parse Error", "Error parsing Map: " + e.message)
        } catch (e: NumberFormatException) {
            // A bad integer in randomQuestionCount or correctIndex lands here, and the quiz built
            // so far is discarded.
            OCVLog.e("OCV - Parse Error", "Error parsing Map: " + e.message)
        }
        // Returned on every path that does not throw, including both caught-exception paths, so
        // callers get an empty Vector rather than an exception in those cases.
        return surveyQuizzes
    }
}
